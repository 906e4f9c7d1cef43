package com.elvador.ad.sub.touch;

import android.content.Context;
import android.view.MotionEvent;

import com.elvador.ad.sub.obj.AdConfig;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;

/**
 * Touch handling for ad web content.
 */
public class TouchHandler {

    /**
     * Records where a touch went down and came up on the ad; subclasses also copy each touch
     * somewhere of their own.
     */
    public static class BaseTouchListener {
        protected Context context;
        protected AdInfo adInfo;
        protected AdConfig adConfig;
        protected TouchConfig touchConfig;

        public BaseTouchListener(Context context, AdInfo adInfo, AdConfig adConfig, TouchConfig touchConfig) {
            this.context = context;
            this.adInfo = adInfo;
            this.adConfig = adConfig;
            this.touchConfig = touchConfig;
        }

        public void onTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                adInfo.setDownX((int) event.getX());
                adInfo.setDownY((int) event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                adInfo.setUpX((int) event.getX());
                adInfo.setUpY((int) event.getY());
            }
        }
    }
}
