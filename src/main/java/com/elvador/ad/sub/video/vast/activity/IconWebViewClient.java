package com.elvador.ad.sub.video.vast.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvador.ad.sub.video.vast.model.VASTIcon;

/**
 * Keeps the icon's page in its view: a tap on it is already handled by the activity's onTouch.
 */
final class IconWebViewClient extends WebViewClient {

    IconWebViewClient(VASTAdActivity activity, VASTIcon icon) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }
}
