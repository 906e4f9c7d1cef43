/*
 * Requests one interstitial ad from the server, turns the answer into a view and shows that view
 * in a dialog. requestAd stores the listener and a signed TouchConfig, then queues a RequestTask
 * on the inherited executor. prepareDisplay downloads the image, and handleMessage builds either a
 * web view (ad type 4) or an image view, adds an optional close button and calls onReceivedAd.
 * show refuses to run while adData is null, so it only works after a successful handleMessage;
 * dismissDialogs closes whichever dialog show created. The AdCallback and AdEventListener methods
 * pass web-content actions and reports to the inherited helpers, using the stored adData and
 * adRequest.
 */
package com.elvador.ad.sub.fullscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvador.ad.sub.AdManager;
import com.elvador.ad.sub.dialog.AdDialog;
import com.elvador.ad.sub.listener.BidAdListener;
import com.elvador.ad.sub.obj.AdInfo;
import com.elvador.ad.sub.obj.TouchConfig;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.web.AdStore;
import com.elvador.ad.sub.web.listener.AdCallback;
import com.elvador.ad.sub.web.listener.AdEventListener;

/**
 * Interstitial ad view: requests one ad, builds its image or HTML view and shows it full screen
 * (display mode 1) or as a dialog (2), with a close button when closable.
 */
public class AdView extends AdManager implements AdCallback, AdEventListener {
    int originalOrientation;
    BidAdListener listener;
    /**
     * fullscreenDialog and dialog hold the dialog the last show created for the full-screen and
     * dialog modes, so dismissDialogs can close it.
     */
    Dialog fullscreenDialog;
    AdDialog dialog;
    AdStore webContainer;
    /**
     * Stays null until handleMessage gets a successful answer, and show checks exactly that.
     */
    AdInfo adData;
    /**
     * The signed request from requestAd; the web-content callbacks hand it on, so it is null until
     * requestAd has run.
     */
    TouchConfig adRequest;
    private String appKey;
    private int type;
    private boolean closable;
    /**
     * show treats 2 as the AdDialog and any other value, including this default 1, as full screen.
     */
    private int displayMode = 1;
    private String imagePath;

    public AdView(Context context, String appKey, int type, boolean closable) {
        super(context);
        this.appKey = appKey;
        this.type = type;
        this.closable = closable;
        calcAdSize();
    }

    public void setHtml5Enabled(int html5) {
        setHtml5Mode(html5);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    // Requests an interstitial of the screen's size; the answer reaches handleMessage.
    public void requestAd(BidAdListener listener) {
        this.listener = listener;
        setListener(listener);
        // A fresh TouchConfig per request; the token is set last because signRequest receives the
        // config with the other fields already filled in.
        adRequest = new TouchConfig();
        adRequest.setAppId(appKey);
        adRequest.setBundleId(getContext().getPackageName());
        adRequest.setImei(AdUtils.getImei(getContext()));
        // Seconds since the epoch: 1700000000123 ms becomes "1700000000".
        adRequest.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        adRequest.setToken(signRequest(adRequest));
        // st=3 and the screen size as WIDTHxHEIGHT go into the query, which is sent with the URL
        // built for this view's type.
        executor.execute(new RequestTask("bi=" + adRequest.getBundleId() + "&aid=" + appKey + "&st=3&as=" + screenWidth + "x" + screenHeight
                + "&ud=" + adRequest.getImei() + "&ti=" + adRequest.getTime() + "&to=" + adRequest.getToken() + "&html5=" + html5Mode,
                buildUrl(type)));
    }

    @Override
    protected boolean prepareDisplay(Object ad) {
        // Downloads base URL plus image path into the cache with mode 1, which yields a file path;
        // a missing image path or a failed download gives false.
        AdInfo info = (AdInfo) ad;
        imagePath = info.getAdImagePath() == null ? null : (String) AdUtils.resolveAsset(getContext(), info.getAdBaseUrl() + info.getAdImagePath(), 1);
        return imagePath != null;
    }

    @Override
    protected void handleMessage(Message message) {
        // Any what other than 0 is a failure; its obj, as a string, goes to onConnectFailed,
        // nothing is built and adData keeps its old value.
        if (message.what != 0) {
            if (listener != null) {
                listener.onConnectFailed(this, String.valueOf(message.obj));
            }
            return;
        }
        // Copies the inherited adInfo so later clicks and reports use the ad actually rendered;
        // old children go first so a second answer replaces the view instead of stacking on it.
        adData = adInfo;
        removeAllViews();
        // Type 4 is HTML in an AdStore web view whose touches go to a TouchRecorder; every other
        // type shows the image file whose path only prepareDisplay stores in imagePath.
        if (adData.getAdType() == 4) {
            webContainer = new AdStore(getContext(), this, this, false);
            webContainer.createWebView();
            webContainer.bindAd(getContext(), adData);
            webContainer.setEventListener(new TouchRecorder(this, getContext(), adData, adConfig, adRequest, adData));
            addView(webContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchTargetDirectly(getContext(), adData, null, true);
                }
            });
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Added last so it is drawn above the ad, pinned to the right edge.
        if (closable) {
            ImageView close = new ImageView(getContext());
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(new CloseClickListener(this));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(close, params);
        }
        if (listener != null) {
            listener.onReceivedAd(this);
        }
    }

    // Shows the received ad in a dialog of the display mode; false while none has arrived.
    public boolean show(Activity activity) {
        // Falls back to the view's own context, which then has to be an Activity for the cast to
        // succeed.
        Activity host = activity != null ? activity : (Activity) getContext();
        if (adData == null) {
            return false;
        }
        // A view can have only one parent, so it is detached before going into the new dialog;
        // this lets show run again after an earlier dialog.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        Dialog shown;
        // Mode 2 reacts to dismissal, full screen reacts to cancel, which is why dismissDialogs
        // cancels the full-screen dialog but dismisses the AdDialog.
        if (displayMode == 2) {
            shown = dialog = new AdDialog(host, this, new DismissRestoreListener(this, host));
        } else {
            shown = fullscreenDialog = new Dialog(host, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            fullscreenDialog.setContentView(this);
            fullscreenDialog.setOnCancelListener(new CancelRestoreListener(this, host));
        }
        // Set before show() so the listener fires for this showing.
        shown.setOnShowListener(new ShowOrientationListener(this, host));
        shown.show();
        new ExpiryCheckListener(this, adData).onProgress(0);
        return true;
    }

    public void clearLayout(Object unused) {
        dismissDialogs();
        removeAllViews();
    }

    public View getAdView() {
        return this;
    }

    // Reports a click the host handled itself (USERCONTROL mode).
    public void simulateClick() {
        // Sends type 2, the same code as reportClick; recordImpression sends 1.
        report(adData, appKey, 2);
    }

    public void recordImpression() {
        report(adData, appKey, 1);
    }

    /**
     * Only a dialog that is still showing is closed, so repeated calls do nothing more.
     */
    public void dismissDialogs() {
        if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
            fullscreenDialog.cancel();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void openUrl(String url) {
        openTarget(url, adData, adRequest, adConfig);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        return buildResponse(url, adData, adRequest);
    }

    @Override
    public void dial(String number) {
        launchTarget(getContext(), adData, number);
    }

    @Override
    public void handleUrl(String url) {
        if (url.startsWith("mraid://")) {
            openMraid(url, this);
        } else {
            openTarget(url, adData, adRequest, adConfig);
        }
    }

    @Override
    public void reportClick(int type) {
        report(adData, appKey, 2);
    }

    @Override
    public void openLink(String url) {
        openTarget(url, adData, adRequest, adConfig);
    }

    @Override
    public void installApp(String packageName) {
        AdUtils.installPackage(getContext(), packageName);
    }

    @Override
    public void logEmpty() {
    }
}
