// Stands in for GDT (Tencent) native ad data, as NativeAdInfo uses it.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    void onClicked(View view);

    void onExposured(View view);
}
