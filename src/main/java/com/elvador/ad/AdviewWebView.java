/*
 * Builds a JavaScript-enabled WebView in code, loads the url from the launching intent and starts
 * DownloadService under the same extra name for any download the page begins.
 */
package com.elvador.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The click-through page of an ad: shows the url in extra "adview_url" and hands file downloads
 * to DownloadService.
 */
public class AdviewWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                startService(new Intent(AdviewWebView.this, DownloadService.class).putExtra("adview_url", url));
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("adview_url"));
    }
}
