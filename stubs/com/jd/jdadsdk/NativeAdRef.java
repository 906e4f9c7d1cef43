// Stands in for the JD ad SDK's native ad, as NativeAdInfo uses it.
package com.jd.jdadsdk;

import android.view.View;

public interface NativeAdRef {
    void onClicked(View view);
}
