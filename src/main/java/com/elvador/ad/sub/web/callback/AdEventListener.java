package com.elvador.ad.sub.web.callback;

/**
 * Events a splash ad's page script sends.
 */
public interface AdEventListener {
    void onWebEvent(int type);

    void handleLink(String url);

    void openBrowser(String packageName);

    void onReady();
}
