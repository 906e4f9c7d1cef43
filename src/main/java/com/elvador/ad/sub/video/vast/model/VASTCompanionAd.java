package com.elvador.ad.sub.video.vast.model;

import java.io.Serializable;

/**
 * A companion banner shown with the video: its size, one of three resources and its clicks.
 */
public class VASTCompanionAd implements Serializable {
    public Integer width;
    public Integer height;
    public String htmlValue;
    public String iFrameValue;
    public String staticValue;
    public VideoClicks clicks = new VideoClicks();

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getHtmlValue() {
        return htmlValue;
    }

    public String getiFrameValue() {
        return iFrameValue;
    }

    public String getStaticValue() {
        return staticValue;
    }

    public VideoClicks getCompanionClicks() {
        return clicks;
    }
}
