package com.elvador.ad.sub.video.net;

import android.content.Context;

import java.util.List;

/**
 * Fires VAST tracking urls, each on its own thread.
 */
public class UrlTracker {
    public UrlTracker(Context context) {
    }

    public static void fireUrl(String url) {
        new UrlPinger(url).start();
    }

    public void fireUrls(List urls) {
        for (Object url : urls) {
            fireUrl((String) url);
        }
    }
}
