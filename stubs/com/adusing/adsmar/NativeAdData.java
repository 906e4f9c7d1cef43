// Stands in for the Adsmar (adusing) native ad, as NativeAdInfo uses it.
package com.adusing.adsmar;

import android.view.View;

public interface NativeAdData {
    void onAdClick(View view);

    void onAdShow(View view);
}
