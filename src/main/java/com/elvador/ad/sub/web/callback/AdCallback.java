package com.elvador.ad.sub.web.callback;

import android.webkit.WebResourceResponse;

/**
 * What a splash ad's web content asks of its controller: links, phone calls, resources.
 */
public interface AdCallback {
    void onDeepLink(String url);

    WebResourceResponse interceptResource(String url);

    void callPhone(String number);

    void handleJsCall(String url);
}
