/*
 * Touch handler set on the WebView of type 4 banners after the HTML template is loaded. A release
 * with button text is consumed and, once both components are reported available, opens the target
 * directly for page size 1 or through handleClick; other events return false so the WebView still
 * handles presses and moves.
 */
package com.elvador.ad.sub.banner;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.elvador.ad.sub.util.AdUtils;

final class WebTouchListener implements View.OnTouchListener {

    private AdBannerView2 owner;

    WebTouchListener(AdBannerView2 owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            String adButtonText = owner.adInfo.getAdButtonText();
            if (TextUtils.isEmpty(adButtonText)) {
                return false;
            }
            if (AdUtils.isComponentAvailable(owner.getContext(),
                    "com.elvador.ad.DownloadService", 4) && AdUtils.isComponentAvailable(
                    owner.getContext(), "com.elvador.ad.AdviewWebView",
                    1)) {
                if (owner.adConfig.getPageSize() == 1) {
                    owner.launchTargetDirectly(owner.getContext(),
                            owner.adInfo, adButtonText, true);
                } else {
                    owner.handleClick(null, -2, -2,
                            adButtonText);
                }
            }

            return true;
        }
        return false;
    }

}
