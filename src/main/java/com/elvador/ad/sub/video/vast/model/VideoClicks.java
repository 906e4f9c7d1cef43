package com.elvador.ad.sub.video.vast.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Click-through address and tracking urls of a video, companion or icon; trackingEvent holds a
 * companion's creativeView urls.
 */
public class VideoClicks implements Serializable {
    public String clickThrough;
    public List clickTracking = new ArrayList();
    public List trackingEvent = new ArrayList();

    public String getClickThrough() {
        return clickThrough;
    }

    public List getClickTracking() {
        return clickTracking;
    }

    public List getTrackingEvent() {
        return trackingEvent;
    }
}
