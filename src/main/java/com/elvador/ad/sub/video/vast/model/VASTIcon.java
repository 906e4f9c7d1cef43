package com.elvador.ad.sub.video.vast.model;

/**
 * An icon over the video: a companion-like resource placed at xPosition/yPosition.
 */
public class VASTIcon extends VASTCompanionAd {
    public String xPosition;
    public String yPosition;

    public String getXPosition() {
        return xPosition;
    }

    public String getYPosition() {
        return yPosition;
    }

    public VideoClicks getIconClicks() {
        return clicks;
    }
}
