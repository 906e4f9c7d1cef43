/*
 * Wraps one JavaScript-enabled web view that shows an HTML ad and forwards what the page does to
 * two listeners. Navigation and resource loads go to the AdCallback, and the script bridge calls
 * go mostly to the AdEventListener. createWebView must run first, because bindAd and
 * setEventListener use the web view it stores. bindAd then loads the ad's template either as a
 * remote address or as inline HTML. Prefs is a separate static helper over private
 * SharedPreferences files.
 */
package com.elvador.ad.sub.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.touch.TouchHandler.BaseTouchListener;
import com.elvador.ad.sub.web.listener.AdCallback;
import com.elvador.ad.sub.web.listener.AdEventListener;

/**
 * Holds the web view of an HTML ad and routes its links, resource loads and page script events
 * to the ad view.
 */
public class AdStore extends RelativeLayout {
    // Page that shows one cached image at the ad's size.
    public static String htmlTemplate = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
            + "<body style=\"margin:0;padding:0\"><img src=\"image_path\" width=\"bitmap_width\" height=\"bitmap_height\"/></body></html>";

    // Small SharedPreferences helper for the SDK's own files, such as the video cache record.
    public static final Prefs prefs = new Prefs();

    private AdCallback callback;
    private AdEventListener eventListener;
    private boolean scrollable;
    private WebView webView;

    public AdStore(Context context, AdCallback callback, AdEventListener eventListener, boolean scrollable) {
        super(context);
        this.callback = callback;
        this.eventListener = eventListener;
        this.scrollable = scrollable;
    }

    /**
     * Each call creates a new web view, adds it as another child filling this layout, and replaces
     * the stored reference.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebView createWebView() {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(scrollable);
        webView.setHorizontalScrollBarEnabled(scrollable);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    callback.dial(url);
                } else {
                    callback.handleUrl(url);
                }
                // Returning true keeps every link out of the web view itself. A tel: link is
                // passed whole, scheme included, to dial; every other link goes to handleUrl.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // When the callback returns null, the web view loads the resource normally.
                return callback.shouldInterceptRequest(url);
            }
        });
        // Page scripts reach these methods as window.adview, and only methods marked
        // @JavascriptInterface are exposed. The bridge calls them off the UI thread, so the
        // listeners must not touch views directly. openUrl goes to the callback rather than to the
        // event listener.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void click(int type) {
                eventListener.reportClick(type);
            }

            @JavascriptInterface
            public void open(String url) {
                eventListener.openLink(url);
            }

            @JavascriptInterface
            public void openUrl(String url) {
                callback.openUrl(url);
            }

            @JavascriptInterface
            public void install(String packageName) {
                eventListener.installApp(packageName);
            }

            @JavascriptInterface
            public void log() {
                eventListener.logEmpty();
            }
        }, "adview");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    // An ad store holds a single web view; there is no second (expanded) one.
    public WebView getSecondaryWebView() {
        return null;
    }

    // The ad's template is either a page address or the page itself.
    public void bindAd(Context context, AdInfo adInfo) {
        String template = adInfo.getAdTemplate();
        // An ad without a template leaves the web view blank.
        if (template == null) {
            return;
        }
        if (template.startsWith("http://") || template.startsWith("https://")) {
            webView.loadUrl(template);
        } else {
            // Inline HTML is loaded with no base URL, so relative addresses in it have nothing to
            // resolve against.
            webView.loadDataWithBaseURL(null, template, "text/html", "UTF-8", null);
        }
    }

    public void setEventListener(final BaseTouchListener listener) {
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                listener.onTouch(event);
                // Returning false means the touch is only observed: the web view still scrolls and
                // handles clicks as usual.
                return false;
            }
        });
    }

    public static class Prefs {
        public SharedPreferences getPreferences(Context context, String file) {
            return context.getSharedPreferences(file, Context.MODE_PRIVATE);
        }

        public Object get(Context context, String file, String key) {
            // Reads through getAll, so a value of any stored type comes back; a missing key gives
            // null.
            return getPreferences(context, file).getAll().get(key);
        }

        public void remove(Context context, String file, String key) {
            // commit writes synchronously on the calling thread.
            getPreferences(context, file).edit().remove(key).commit();
        }

        public void decrease(Context context, String file, String key, long amount) {
            // A missing key counts as 0, so decreasing it by 200 stores -200; a stored 500
            // decreased by 200 becomes 300.
            getPreferences(context, file).edit().putLong(key, getPreferences(context, file).getLong(key, 0) - amount).commit();
        }
    }
}
