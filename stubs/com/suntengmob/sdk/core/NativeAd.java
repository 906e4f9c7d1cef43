// Stands in for the Sunteng ad SDK's native ad, as NativeAdInfo uses it.
package com.suntengmob.sdk.core;

import android.view.View;

public interface NativeAd {
    void onClick(View view);

    void onDisplay(View view);
}
