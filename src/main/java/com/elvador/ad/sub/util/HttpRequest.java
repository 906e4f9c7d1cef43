package com.elvador.ad.sub.util;

/**
 * Sends one report request: GET appends body (if any) as the query, any other method POSTs it.
 */
public class HttpRequest implements Runnable {
    private String body;
    private String url;
    private String method;

    public HttpRequest(String body, String url, String method) {
        this.body = body;
        this.url = url;
        this.method = method;
    }

    @Override
    public void run() {
        if ("GET".equals(method)) {
            AdUtils.sendRequest(body == null || body.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + body, null);
        } else {
            AdUtils.sendRequest(url, body == null ? "" : body);
        }
    }
}
