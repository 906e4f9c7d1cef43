/*
 * Declares the operations that drive one ad: starting it with or without an app key, preparing it
 * now, after a delay or as a batch into a list, attaching its view to a container with close and
 * volume view ids, setting auto-close, restarting it, and reacting to display, click, close and
 * expiry.
 */
package com.elvador.ad.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import com.elvador.ad.manager.AdViewManager;
import com.elvador.ad.util.obj.Ration;

import java.util.List;

public interface AdViewAdapterHandler {


    void startAd(Context context, AdViewManager adViewManager, Ration ration);

    void startAdWithKey(Context context, AdViewManager adViewManager, Ration ration,
                        String appKey);

    /**
     * From here on, each method identifies the ad by the manager, its Ration and a uuid; only
     * startAd, startAdWithKey and restartAd take a Context.
     */
    void prepareAd(AdViewManager adViewManager, Ration ration, String uuid);

    void prepareAdWithDelay(AdViewManager adViewManager, Ration ration, String uuid,
                            int second);

    void attachAdView(AdViewManager adViewManager, Ration ration, String uuid, ViewGroup adcontrol,
                      int viewIdClose,
                      int viewIdVolume);

    void setAdAutoClose(AdViewManager adViewManager, Ration ration, String uuid,
                        Boolean autoClose);

    void prepareAdBatch(AdViewManager adViewManager, Ration ration, String uuid,
                        List arrNative);

    void restartAd(Context context, AdViewManager adViewManager, Ration ration, String uuid);

    void onAdDisplayed(AdViewManager adViewManager, Ration ration, String uuid);

    void onAdClicked(AdViewManager adViewManager, Ration ration, String uuid);

    void onAdClosed(AdViewManager adViewManager, Ration ration, String uuid);

    void onAdExpired(AdViewManager adViewManager, Ration ration, String uuid);

}
