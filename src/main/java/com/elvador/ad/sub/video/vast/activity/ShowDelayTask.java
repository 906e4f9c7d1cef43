package com.elvador.ad.sub.video.vast.activity;

import com.elvador.ad.sub.video.vast.VastController;

/**
 * Runs shortly after the video is prepared: from then on a tap opens the click-through, and the
 * first time it tells that the video started.
 */
final class ShowDelayTask implements Runnable {
    private VASTAdActivity activity;

    ShowDelayTask(VASTAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clickable = true;
        if (activity.firstShow) {
            activity.firstShow = false;
            if (VastController.controller != null) {
                VastController.controller.onAdStarted();
            }
        }
    }
}
