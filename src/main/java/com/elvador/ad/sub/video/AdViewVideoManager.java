package com.elvador.ad.sub.video;

import android.content.Context;

import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.video.vast.VastController;

/**
 * Loads one VAST video ad for an app and position, caches its media and plays it on request;
 * the VAST controller's load results come back here.
 */
public class AdViewVideoManager {
    private AdViewVideoInterface callback;
    private VastController vast;

    public AdViewVideoManager(Context context, String appId, String posId, AdViewVideoInterface callback, boolean closeOnComplete) {
        this.callback = callback;
        VastController.listener = this;
        vast = new VastController(context, callback, closeOnComplete);
        vast.loadVideo(AdUtils.getServer() + "/agent/vast?aid=" + appId + "&posId=" + posId);
    }

    public void playVideo(Context context) {
        vast.play(context);
    }

    public void onReady() {
        callback.onVideoReady();
    }

    public void onFinish() {
        callback.onVideoFinished();
    }

    public void onError(int code) {
        callback.onFailedReceivedVideo("vast error " + code);
    }
}
