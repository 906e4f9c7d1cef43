/*
 * Adapter for network type 998 that drives an AdLoader and relays its listener events to the base
 * class. The factory calls initAdapter, which stores the context and the ration's suffix key,
 * before handle(), which builds the loader with those values and registers this object as its
 * listener. Each loader callback, except a close by the user, a custom-notify callback and a
 * failure, is forwarded to the base event method of similar name with the stored context and key.
 * A connection failure is forwarded to onAdFailed, and a received ad is also shown and added to
 * the manager's view.
 */
package com.elvador.ad.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.elvador.ad.InitConfiguration;
import com.elvador.ad.AdViewRegistry;
import com.elvador.ad.manager.AdViewManager;
import com.elvador.ad.sub.AdManager;
import com.elvador.ad.sub.fullscreen.AdLoader;
import com.elvador.ad.sub.listener.BidAdListener;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

public class AdViewBIDAdapter extends AdViewAdapter implements
        BidAdListener {
    /**
     * Null until handle() runs; each call to handle() replaces it with a new loader.
     */
    private AdLoader adViewBIDView = null;
    private String key;
    /**
     * Set in initAdapter and passed to the AdLoader in handle(), so initAdapter has to run first
     * or the loader receives null.
     */
    private Context activity;

    public AdViewBIDAdapter() {
    }

    public AdViewBIDAdapter(AdViewManager adViewManager, Ration ration) {
        super(adViewManager, ration);
    }

    /**
     * Registers under the key "998_banner" only when the AdLoader class can be loaded by name; if
     * it is missing, ClassNotFoundException is swallowed and nothing is registered.
     */
    public static void load(AdViewRegistry registry) {
        try {
            Class<?> adViewClass = Class.forName("com.elvador.ad.sub.fullscreen.AdLoader");
            if (adViewClass != null) {
                registry.registerAdapter(networkType() + "_banner", AdViewBIDAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    private static int networkType() {
        return 998;
    }

    @Override
    public void handle() {
        AdViewUtil.logInfo("Into AdBid");
        AdViewManager adViewManager = adViewManagerReference.get();
        // When the manager has been reclaimed, no loader is created and no request starts.
        if (adViewManager != null) {
            // Banner size code passed to the bid view
            int sizeCode;
            // Maps the configured banner size to the loader's size code; for example BANNER_728X90
            // gives 3, and any size not listed falls back to 0 like BANNER_AUTO_FILL.
            switch (AdViewManager.getConfiguration().adSize) {
                case BANNER_AUTO_FILL:
                    sizeCode = 0;
                    break;
                case BANNER_480X75:
                    sizeCode = 2;
                    break;
                case BANNER_728X90:
                    sizeCode = 3;
                    break;
                case BANNER_SMART:
                    sizeCode = 5;
                    break;
                default:
                    sizeCode = 0;
                    break;
            }
            adViewBIDView = new AdLoader(activity, ration.parentKey,
                    networkType(), sizeCode);
            // HTML5 mode is 0 only when the configuration says NONSUPPORT, and 1 for any other
            // setting.
            int html5Mode = (AdViewManager.getConfiguration().html5Switcher ==
                    InitConfiguration.Html5Switcher.NONSUPPORT) ? 0 : 1;
            adViewBIDView.setHtml5Mode(html5Mode);
            adViewBIDView.setAutoClose(false);
            // From here the loader's callbacks arrive in the methods below.
            adViewBIDView.setListener(this);
        }
    }

    @Override
    public void initAdapter(Context ctx, AdViewManager adViewManager, Ration ration) {
        super.initAdapter(ctx, adViewManager, ration);
        // The suffix key stored here is sent with every event this adapter raises.
        key = ration.suffixKey;
        activity = ctx;
    }

    @Override
    public void onAdClicked(AdManager adManager) {
        // Exceptions from forwarding are printed and swallowed, so they do not escape into the
        // loader's callback.
        try {
            super.onAdClick(activity, key, ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClose(AdManager adManager) {
        // Not wrapped in try like the other callbacks, so an exception from forwarding reaches the
        // caller.
        super.onAdClosed(activity, key, ration);
    }

    /**
     * A close by the user is not reported upward; only onAdClose is.
     */
    @Override
    public void onAdClosedByUser(AdManager adManager) {
    }

    @Override
    public void onAdNotifyCustomCallback(ViewGroup view, int showTime, int currentTime) {
    }

    @Override
    public void onAdReady(AdManager adManager) {
        try {
            super.onAdReady(activity, key, ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectFailed(AdManager adManager, String msg) {
        try {
            AdViewUtil.logInfo("AdBid failure, msg=" + msg);
            super.onAdFailed(activity, key, ration);
            // Runs after the failure has been reported, clearing this adapter as the loader's
            // listener.
            adManager.setListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisplayed(AdManager adManager) {
        try {
            super.onAdDisplayed(activity, key, ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedAd(AdManager adManager) {
        try {
            AdViewUtil.logInfo("AdBid success");
            super.onAdRecieved(activity, key, ration);
            // The received event goes to the handler first; showing, animating and adding the ad
            // to the manager's view for key only happen while the manager is still reachable.
            AdViewManager adViewManager = adViewManagerReference.get();
            if (adViewManager != null) {
                adManager.show();
                adManager.startLayoutAnimation();
                adViewManager.addSubView(adViewManager.getView(adViewManager,
                        key), adManager, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
