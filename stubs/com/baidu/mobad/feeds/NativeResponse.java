// Stands in for Baidu Mobads' native ad, as NativeAdInfo uses it.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    void handleClick(View view);

    void recordImpression(View view);
}
