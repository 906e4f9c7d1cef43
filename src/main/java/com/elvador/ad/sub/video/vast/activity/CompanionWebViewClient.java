package com.elvador.ad.sub.video.vast.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvador.ad.sub.video.vast.model.VASTCompanionAd;

/**
 * Keeps the companion's page in its view: a tap on it is already handled by the activity's onTouch.
 */
final class CompanionWebViewClient extends WebViewClient {

    CompanionWebViewClient(VASTAdActivity activity, VASTCompanionAd companionAd) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }
}
