// Stands in for InMobi's native ad, as NativeAdInfo uses it.
package com.inmobi.ads;

import android.view.View;

import java.util.Map;

public interface InMobiNative {
    void reportAdClick(Map<String, String> params);

    // Ties the ad to the view that shows it.
    static void bind(View view, InMobiNative ad) {
        view.setTag(ad);
    }
}
