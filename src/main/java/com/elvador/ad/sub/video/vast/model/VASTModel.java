package com.elvador.ad.sub.video.vast.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One VAST ad: the picked media file (remote, then the cached copy) and its size, impression and
 * error urls, the linear creative and its first companion.
 */
public class VASTModel implements Serializable {
    public String pickedMediaFileURL;
    public int videoWidth;
    public int videoHeight;
    public List errorUrl = new ArrayList();
    public List impressions = new ArrayList();
    public VASTCreative creative = new VASTCreative();

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    public void setPickedMediaFileURL(String url) {
        pickedMediaFileURL = url;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public List getErrorUrl() {
        return errorUrl;
    }

    public List getImpressions() {
        return impressions;
    }

    public VASTCreative getAppropriateCreative() {
        return creative;
    }

    public VASTCompanionAd getAppropriateCompanionAd() {
        return creative.vastCompanionAds.isEmpty() ? null : (VASTCompanionAd) creative.vastCompanionAds.get(0);
    }
}
