package com.elvador.ad.sub.video.vast.model;

/**
 * The VAST linear tracking events, by their event attribute.
 */
public enum TRACKING_EVENTS_TYPE {
    start, firstQuartile, midpoint, thirdQuartile, complete, pause, resume
}
