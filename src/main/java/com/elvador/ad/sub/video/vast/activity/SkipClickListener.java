package com.elvador.ad.sub.video.vast.activity;

import android.view.View;

/**
 * The skip button: once skipping is allowed it skips to the next video, and at the end it closes.
 */
final class SkipClickListener implements View.OnClickListener {
    private VASTAdActivity activity;

    SkipClickListener(VASTAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.playEnded) {
            activity.closeAd();
        } else if (activity.skipAllowed) {
            activity.switchPlay(true);
        }
    }
}
