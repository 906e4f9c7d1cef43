package com.elvador.ad.sub.web.listener;

/**
 * Events the ad's page script sends through its "adview" bridge.
 */
public interface AdEventListener {
    void reportClick(int type);

    void openLink(String url);

    void installApp(String packageName);

    void logEmpty();
}
