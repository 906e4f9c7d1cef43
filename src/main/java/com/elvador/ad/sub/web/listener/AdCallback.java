package com.elvador.ad.sub.web.listener;

import android.webkit.WebResourceResponse;

/**
 * What an ad's web content asks of the view that shows it: links, phone calls, resources.
 */
public interface AdCallback {
    void openUrl(String url);

    WebResourceResponse shouldInterceptRequest(String url);

    void dial(String number);

    void handleUrl(String url);
}
