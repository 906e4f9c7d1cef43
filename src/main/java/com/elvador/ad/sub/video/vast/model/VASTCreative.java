package com.elvador.ad.sub.video.vast.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The linear creative of an ad: skip offset in seconds, tracking urls by event, clicks, icons and
 * companions.
 */
public class VASTCreative implements Serializable {
    public int skipoffset;
    public HashMap<TRACKING_EVENTS_TYPE, List> trackings = new HashMap<>();
    public VideoClicks videoClicks = new VideoClicks();
    public ArrayList vastIcons;
    public ArrayList vastCompanionAds = new ArrayList();

    public int getSkipoffset() {
        return skipoffset;
    }

    public HashMap<TRACKING_EVENTS_TYPE, List> getTrackings() {
        return trackings;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    public ArrayList getVastIcons() {
        return vastIcons;
    }

    public ArrayList getVastCompanionAds() {
        return vastCompanionAds;
    }
}
