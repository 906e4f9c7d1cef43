/*
 * Touch listener for the banner's WebView that requests focus for the touched view on press and on
 * release when it lacks focus, then returns false so the WebView still handles the event; the
 * owner argument is not kept.
 */
package com.elvador.ad.sub.banner;

import android.view.MotionEvent;
import android.view.View;

final class FocusTouchListener implements View.OnTouchListener {

    FocusTouchListener(AdBannerView2 owner) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
            }
            break;
            default:
                break;
        }
        return false;
    }
}
