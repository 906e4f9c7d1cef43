/*
 * Registers itself under "998_spread". initAdapter stores the context and the ration's suffixKey,
 * handle then builds the TouchController and sets this adapter as its listener, and each
 * BidAdListener callback is forwarded to the base adapter's matching method with that context, key
 * and ration. clean destroys the controller.
 */
package com.elvador.ad.screen.spread.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.elvador.ad.AdViewRegistry;
import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.manager.AdViewManager;
import com.elvador.ad.manager.AdViewSpreadManager;
import com.elvador.ad.sub.AdManager;
import com.elvador.ad.sub.fullscreen.TouchController;
import com.elvador.ad.sub.listener.BidAdListener;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

/**
 * Shows a splash for network type 998 through the sub-SDK TouchController, in the first container
 * the caller gave the spread manager, with the manager's notify type, logo and background.
 */
public class AdViewBIDAdapter extends AdViewAdapter implements BidAdListener {
    private TouchController spreadView;
    private String key;
    private Context activity;

    public static void load(AdViewRegistry registry) {
        // "998_spread" has to equal a ration's typeKey, type + suffix from AdConfig.parseConfig,
        // for this adapter to be found.
        registry.registerAdapter(networkType() + "_spread", AdViewBIDAdapter.class);
    }

    private static int networkType() {
        return 998;
    }

    @Override
    public void handle() {
        AdViewUtil.logInfo("Into AdBid spread");
        // The cast requires the owning manager to be an AdViewSpreadManager; if the reference
        // gives null, no view is built and no callback follows.
        AdViewSpreadManager manager = (AdViewSpreadManager) adViewManagerReference.get();
        if (manager != null) {
            // The controller gets parentKey, the key without suffix, and the first container
            // handed to the spread manager.
            spreadView = new TouchController(activity, ration.parentKey, manager.viewGroup[0], networkType());
            spreadView.setListener(this);
            spreadView.setSpreadNotifyType(manager.getNotifyType());
            spreadView.setLogo(manager.getLogoResId());
            spreadView.setLogo(manager.getLogoUri());
            // A background picture wins over a colour; 0 means unset for both, so with both 0
            // neither is applied.
            if (manager.getBackPic() != 0) {
                spreadView.setBackgroundResource(manager.getBackPic());
            } else if (manager.getColor() != 0) {
                spreadView.setBackgroundColor(manager.getColor());
            }
        }
    }

    @Override
    public void initAdapter(Context ctx, AdViewManager adViewManager, Ration ration) {
        super.initAdapter(ctx, adViewManager, ration);
        // key is the suffixed key, e.g. "abc_spread", passed on every forwarded callback.
        key = ration.suffixKey;
        activity = ctx;
    }

    @Override
    public void clean() {
        // Called before handle there is no controller, so nothing happens.
        if (spreadView != null) {
            spreadView.destroy();
        }
    }

    @Override
    public void onAdClicked(AdManager adManager) {
        super.onAdClick(activity, key, ration);
    }

    @Override
    public void onAdClose(AdManager adManager) {
        super.onAdClosed(activity, key, ration);
    }

    @Override
    public void onAdClosedByUser(AdManager adManager) {
        // A close by the user is reported through the same onAdClosed as any other close.
        super.onAdClosed(activity, key, ration);
    }

    @Override
    public void onAdNotifyCustomCallback(ViewGroup view, int showTime, int currentTime) {
        super.onAdSpreadNotifyCustom(activity, key, ration, view, showTime, currentTime);
    }

    @Override
    public void onAdReady(AdManager adManager) {
        super.onAdReady(activity, key, ration);
    }

    @Override
    public void onConnectFailed(AdManager adManager, String msg) {
        AdViewUtil.logInfo("AdBid spread failure, msg=" + msg);
        super.onAdFailed(activity, key, ration);
    }

    @Override
    public void onDisplayed(AdManager adManager) {
        super.onAdDisplayed(activity, key, ration);
    }

    @Override
    public void onReceivedAd(AdManager adManager) {
        super.onAdRecieved(activity, key, ration);
    }
}
