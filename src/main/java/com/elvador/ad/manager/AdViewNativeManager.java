/*
 * Manages native ads through a lazily created singleton. requestAd stores the listener and queues
 * a RequestAdTask carrying a count, which defaults to 1. handle fails straight to the listener
 * when there is no active ration or no network; otherwise it builds an adapter, attaches a new
 * AdapterCallback, stores it and reports the request. Rotation goes only through the rollover
 * list, and the delayed rotation hook is empty.
 */
package com.elvador.ad.manager;

import android.content.Context;

import com.elvador.ad.InitConfiguration;
import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.interfaces.AdViewNativeListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

import java.util.concurrent.TimeUnit;

public class AdViewNativeManager extends AdViewManager {

    private static AdViewNativeManager instance = null;

    private AdViewNativeManager(Context context) {
        super(context);
    }

    public static AdViewNativeManager getInstance(Context context) {
        // Only the Context from the first call reaches the constructor.
        if (instance == null) {
            instance = new AdViewNativeManager(context);
        }
        return instance;
    }

    @Override
    protected void handle(Context context, String uuid) {
        try {
            Ration ration = getActiveRation(uuid);
            AdViewNativeListener listener = (AdViewNativeListener) this.getAdInterface(uuid, "_native");
            // A missing ration or network reports onAdFailed with "_native" stripped, and no retry
            // follows.
            if (ration == null) {
                AdViewUtil.logDebug("nextRation is null!");
                if (listener != null) {
                    listener.onAdFailed(uuid.replace("_native", ""));
                }
                return;
            }
            if (!AdUtils.isConnectInternet(context)) {
                AdViewUtil.logInfo("network is unavailable");
                if (listener != null) {
                    listener.onAdFailed(uuid.replace("_native", ""));
                }
                return;
            }
            // Adapter is stored before reportRequest so later callbacks can find it by uuid.
            AdViewUtil.logDebug(String.format("Showing ad:\nname: %s", ration.name));
            AdViewAdapter adViewAdapter = AdViewAdapter.handleAd(context, this, ration);
            if (adViewAdapter != null) {
                AdapterCallback adapterCallback = new AdapterCallback();
                adViewAdapter.setAdapterCallback(adapterCallback);
                storeAdapter(uuid, adViewAdapter);

                adapterCallback.reportRequest(this, ration);
            }
        } catch (Throwable e) {
            // Any Throwable falls back to a priority rotation through the rollover list.
            AdViewUtil.logWarn("Caught an exception in adapter:", e);
            rotatePriAd(context, uuid);
            return;
        }
    }

    public void init(InitConfiguration initConfiguration, String[] adSizes) {
        super.init(initConfiguration, adSizes, "_native");
    }

    /**
     * count is handed unchanged to RequestAdTask; the three-argument overload uses 1.
     */
    public void requestAd(Context context, String uuid, int count, AdViewNativeListener listener) {
        setAdListener(uuid, "_native", listener);
        getScheduler().execute(new RequestAdTask(context, this, uuid, "_native", count));
    }

    public void requestAd(Context context, String uuid, AdViewNativeListener listener) {
        requestAd(context, uuid, 1, listener);
    }

    @Override
    protected void rotateAd(Context context, String uuid) {
        // Both rotateAd and rotatePriAd pick the next ration from the rollover list, make it
        // active and post a RotateAdTask.
        AdViewUtil.logInfo("Rotating Ad");
        Ration ration = getRollover(getAdRation(uuid).getRollovers());
        getAdRation(uuid).setActiveRation(ration);
        handler.post(new RotateAdTask(context, this, uuid));
    }

    @Override
    protected void rotatePriAd(Context context, String uuid) {
        AdViewUtil.logInfo("Rotating Pri Ad");
        Ration ration = getRollover(getAdRation(uuid).getRollovers());
        getAdRation(uuid).setActiveRation(ration);
        handler.post(new RotateAdTask(context, this, uuid));
    }

    /**
     * Has no body, so native ads never rotate on a timer.
     */
    @Override
    protected void rotateThreadedDelayed(Context context, String uuid) {
    }

    @Override
    protected void rotateThreadedPri(Context context, String uuid, int sec) {
        // Schedules a priority rotation sec seconds out.
        getScheduler().schedule(new RotatePriTask(context, this, uuid), sec, TimeUnit.SECONDS);
    }
}
