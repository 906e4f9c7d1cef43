/*
 * Shows an interstitial for network type 998 through the sub-SDK AdView. initAdapter keeps the
 * given context and caches the global configuration, which handle, getContentView, onReceivedAd
 * and showInstl read later, so it must run first. handle builds the AdView and starts loading with
 * this adapter as the listener. Receive, ready, click, close and failure callbacks forward to the
 * base adapter under the stored key. isRecieved ties arrival to display, so each received ad is
 * shown at most once, and automatically only in UNSPECIFIED control mode.
 */
package com.elvador.ad.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvador.ad.AdViewRegistry;
import com.elvador.ad.InitConfiguration;
import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.manager.AdViewManager;
import com.elvador.ad.sub.AdManager;
import com.elvador.ad.sub.fullscreen.AdView;
import com.elvador.ad.sub.listener.BidAdListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

import java.util.HashMap;

public class AdViewBIDAdapter extends AdViewAdapter implements BidAdListener {

    public static final int NOTIFYRECEIVEADOK = 0;
    public static final int NOTIFYRECEIVEADERROR = 1;
    public static final int NOTIFYREFRESHGIF = 2;
    public HashMap reportMaps = null;
    public AdView adInstlBIDView = null;
    private Context activity = null;
    private String key;
    private boolean isRecieved = false;
    private InitConfiguration configuration;

    public static void load(AdViewRegistry registry) {
        try {
            // Registers under "998_instl" only when the class can be loaded. A
            // ClassNotFoundException is ignored and leaves the adapter unregistered.
            if (Class.forName("com.elvador.ad.sub.fullscreen.AdLoader") != null)
                registry.registerAdapter(networkType() + "_" + "instl",
                        AdViewBIDAdapter.class);
        } catch (ClassNotFoundException e) {
        }
    }

    private static int networkType() {
        return 998;
    }

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException, which is
     * caught and printed; a null context passes the cast. The display is reported only when the
     * view's show returns true.
     */
    private void show(Context activity) {
        try {
            if (adInstlBIDView.show((Activity) activity)) {
                super.onAdDisplayed(this.activity, this.key, ration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clean() {
        // Exceptions while clearing are ignored without logging.
        try {
            if (adInstlBIDView != null) {
                adInstlBIDView.clearLayout(null);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public View getContentView() {
        View view = null;
        try {
            // Returns the view once an ad is received, or at any time in USERCONTROL mode. In
            // UNSPECIFIED mode before arrival, or if handle never built the view, the result is
            // null.
            if (isRecieved
                    || configuration.instlControlMode == InitConfiguration.InstlControlMode.USERCONTROL) {
                view = adInstlBIDView.getAdView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void handle() {
        AdViewUtil.logInfo("Into AdBid");
        AdViewManager adViewManager = adViewManagerReference.get();
        // When the manager reference is empty, nothing is built or loaded and adInstlBIDView stays
        // null.
        if (adViewManager != null) {
            adInstlBIDView = new AdView(this.activity, ration.parentKey,
                    998,
                    configuration.instlSwitcher == InitConfiguration.InstlSwitcher.CANCLOSED);
            // The HTML5 setting reads the live configuration rather than the cached one. It passes
            // 1 unless the switcher is NONSUPPORT.
            adInstlBIDView
                    .setHtml5Enabled(AdViewManager.getConfiguration().html5Switcher != InitConfiguration.Html5Switcher.NONSUPPORT ? 1 : 0);
            // 2 shows the ad as a dialog, 1 full screen
            if (configuration.instlDisplayType == InitConfiguration.InstlDisplayType.DIALOG_MODE) {
                adInstlBIDView.setDisplayMode(2);
            } else {
                adInstlBIDView.setDisplayMode(1);
            }
            adInstlBIDView.requestAd(this);
        }
    }

    @Override
    public void initAdapter(Context context, AdViewManager adViewManager,
                            Ration ration) {
        super.initAdapter(context, adViewManager, ration);
        this.key = ration.suffixKey;
        this.activity = context;
        configuration = AdViewManager.getConfiguration();
    }

    @Override
    public void onAdClicked(AdManager adFillWidget) {
        AdViewUtil.logInfo("onAdClicked");
        try {
            super.onAdClick(this.activity, this.key, ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClose(AdManager adFillWidget) {
        AdViewUtil.logInfo("onAdClose");
        try {
            super.onAdClosed(activity, this.key, ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosedByUser(AdManager adFillWidget) {

    }

    @Override
    public void onAdNotifyCustomCallback(ViewGroup view, int what, int arg) {

    }

    @Override
    public void onAdReady(AdManager adManager) {
        // Passes readiness on to the base adapter under the stored key.
        super.onAdReady(activity, this.key, ration);
    }

    @Override
    public void onConnectFailed(AdManager adFillWidget, String reason) {
        AdViewUtil.logInfo("onConnectFailed:" + reason);
        try {
            super.onAdFailed(activity, this.key, ration);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDisplayed(AdManager adManager) {

    }

    @Override
    public void onReceivedAd(AdManager adFillWidget) {
        AdViewUtil.logInfo("onReceivedAd");
        try {
            isRecieved = true;
            // Takes the instance that received the ad so later show, click and impression calls
            // reach it. isRecieved is set before the base adapter is notified.
            adInstlBIDView = (AdView) adFillWidget;
            super.onAdRecieved(activity, this.key, ration);
            // If a show was already requested through the inherited isShow flag, both flags are
            // cleared and the ad is shown now. show(null) passes the cast and hands null to the
            // view.
            if (isShow) {
                isRecieved = false;
                isShow = false;
                if (configuration.instlControlMode == InitConfiguration.InstlControlMode.UNSPECIFIED) {
                    this.show(null);
                } else {
                    AdUtils.logInfo("You've setted USERCONTROL Mode,please care about onRecieved interfaces's result or handle getContentView() method");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportClick(Context context, String adKey) {
        try {
            // Delegates the report to the base adapter with the caller's adKey before forwarding
            // the click to the view.
            super.reportClick(context, adKey);
            if (adInstlBIDView != null) {
                adInstlBIDView.simulateClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportImpression(Context context, String adKey) {
        try {
            AdViewUtil.logInfo("reportImpressionAd");
            super.reportImpression(context, adKey);
            if (adInstlBIDView != null) {
                adInstlBIDView.recordImpression();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showInstl(Context activity) {
        // The base showInstl runs first here, before the received ad is shown. isRecieved is
        // cleared so that the same ad is not shown twice.
        super.showInstl(activity);
        if (isRecieved) {
            isRecieved = false;
            if (configuration.instlControlMode == InitConfiguration.InstlControlMode.UNSPECIFIED) {
                this.show(activity);
            } else {
                AdUtils.logInfo("You've setted USERCONTROL Mode,please care about onRecieved interfaces's result or handle getContentView() method");
            }
        }
    }

}
