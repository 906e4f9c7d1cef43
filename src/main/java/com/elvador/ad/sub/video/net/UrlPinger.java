/*
 * Sends one GET request to a URL on its own thread and logs either the response code or the
 * failure; nothing is returned to the caller. Start it with start(); run() opens, fires and always
 * disconnects the connection.
 */
package com.elvador.ad.sub.video.net;

import com.elvador.ad.sub.util.AdUtils;

import java.net.HttpURLConnection;
import java.net.URL;

final class UrlPinger extends Thread {


    private String url;

    UrlPinger(String url) {
        this.url = url;
    }

    @SuppressWarnings({"ThrowableResultIgnored", "StringConcatenationMissingWhitespace", "OverlyBroadCatchBlock"})
    @Override
    public final void run() {
        HttpURLConnection connection = null;

        try {
            AdUtils.logInfo("connection to URL:" + this.url);
            URL address = new URL(this.url);
            // This is a static setting, so it applies to every HttpURLConnection created
            // afterwards in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            connection = (HttpURLConnection)address.openConnection();
            // The 5000 ms limit covers only establishing the connection.
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestMethod("GET");
            // getResponseCode() is what actually sends the request.
            AdUtils.logInfo("response code:" + connection.getResponseCode() + ", for URL:" + this.url);
        } catch (Exception e) {
            AdUtils.logInfo(this.url + ": " + e.getMessage() + ":" + e.toString());
        } finally {
            try {
                if(null != connection) {
                    connection.disconnect();
                }
            } catch (Exception ignored) {
                ;
            }

        }

    }
}
