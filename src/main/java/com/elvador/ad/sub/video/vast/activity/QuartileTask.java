/*
 * Runs on a Timer thread and does its work on the UI thread, where it stores the playing position
 * in whole seconds in activity.time and updates the skip text until skipping is allowed;
 * SkipClickListener acts on the skipAllowed flag it sets.
 */
package com.elvador.ad.sub.video.vast.activity;

import android.view.View;
import android.widget.TextView;

import java.util.TimerTask;

/**
 * Ticks while the video plays: counts down the skip offset on the skip button and allows skipping
 * once it has passed.
 */
final class QuartileTask extends TimerTask {
    private VASTAdActivity activity;
    private int skipOffset;

    QuartileTask(VASTAdActivity activity, int skipOffset) {
        this.activity = activity;
        this.skipOffset = skipOffset;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing changes while paused, after the end, or with no skip offset.
                if (activity.videoView == null || !activity.videoView.isPlaying() || skipOffset <= 0 || activity.playEnded) {
                    return;
                }
                activity.time = activity.videoView.getCurrentPosition() / 1000;
                TextView skip = (TextView) activity.rlAdroot.findViewById(10002);
                if (skip != null && !activity.skipAllowed) {
                    // Once true, this block is skipped on later ticks; e.g. offset 5 at second 3
                    // shows 2 seconds left.
                    activity.skipAllowed = activity.time >= skipOffset;
                    skip.setText(activity.skipAllowed ? "跳过" : (skipOffset - activity.time) + "秒可跳过");
                    activity.rlAdroot.findViewById(10001).setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
