/*
 * Manages instl ads through a lazily created singleton. requestAd registers the listener and
 * queues a RequestAdTask. handle then fails straight to the listener when there is no active
 * ration or no network, or else builds an adapter, attaches a new AdapterCallback, stores it under
 * the uuid and reports the request. Nothing is shown automatically: showAd, getInstlView,
 * reportClick, reportImpression and destroyInstlView append "_instl" to a bare uuid and act on the
 * stored adapter. No timed rotation exists, because rotateThreadedDelayed is empty.
 */
package com.elvador.ad.manager;

import android.content.Context;
import android.view.View;

import com.elvador.ad.InitConfiguration;
import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.interfaces.AdViewInstlListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

import java.util.concurrent.TimeUnit;

public class AdViewInstlManager extends AdViewManager {

    private static AdViewInstlManager instance = null;

    private AdViewInstlManager(Context context) {
        super(context);
    }

    /**
     * Only the Context from the first call reaches the constructor.
     */
    public static AdViewInstlManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewInstlManager(context);
        }
        return instance;
    }

    public void destroyInstlView(String uuid) {
        // Callers pass the bare uuid, and the suffix added here finds the adapter that handle
        // stored. The method does nothing when no adapter is stored.
        AdViewAdapter adViewAdapter = getAdAdapter(uuid + "_instl");
        if (adViewAdapter != null) {
            adViewAdapter.clean();
        }
    }

    public View getInstlView(String uuid) {
        AdViewAdapter adViewAdapter = getAdAdapter(uuid + "_instl");
        // Returns null until handle has stored an adapter for this uuid.
        return adViewAdapter != null ? adViewAdapter.getContentView() : null;
    }

    @Override
    protected void handle(Context context, String uuid) {
        try {
            Ration ration = getActiveRation(uuid);
            AdViewInstlListener listener = (AdViewInstlListener) this.getAdInterface(uuid, "_instl");
            // Unlike the banner manager, a missing ration or network ends the request with
            // onAdFailed, and no retry is scheduled.
            if (ration == null) {
                AdViewUtil.logDebug("nextRation is null!");
                if (listener != null) {
                    // The listener gets the uuid with every "_instl" removed, so "abc_instl"
                    // becomes "abc".
                    listener.onAdFailed(uuid.replace("_instl", ""));
                }
                return;
            }
            if (!AdUtils.isConnectInternet(context)) {
                AdViewUtil.logInfo("network is unavailable");
                if (listener != null) {
                    listener.onAdFailed(uuid.replace("_instl", ""));
                }
                return;
            }
            AdViewUtil.logDebug(String.format("Showing ad:\nname: %s", ration.name));
            AdViewAdapter adViewAdapter = AdViewAdapter.handleAd(context, this, ration);
            if (adViewAdapter != null) {
                AdapterCallback adapterCallback = new AdapterCallback();
                adViewAdapter.setAdapterCallback(adapterCallback);
                // Stored before reportRequest so showAd and report calls can find the adapter.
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
        super.init(initConfiguration, adSizes, "_instl");
    }

    /**
     * Forwards a click report to the stored adapter, passing null as the first argument; when no
     * adapter exists, only a log line is written.
     */
    public void reportClick(String adId) {
        AdViewAdapter adViewAdapter = getAdAdapter(adId + "_instl");
        if (adViewAdapter != null) {
            adViewAdapter.reportClick(null, adId);
        } else {
            AdViewUtil.logInfo("instl adapter is null report click failed");
        }
    }

    /**
     * Works the same way as reportClick, but for impressions.
     */
    public void reportImpression(String adId) {
        AdViewAdapter adViewAdapter = getAdAdapter(adId + "_instl");
        if (adViewAdapter != null) {
            adViewAdapter.reportImpression(null, adId);
        } else {
            AdViewUtil.logInfo("instl adapter is null report impression failed");
        }
    }

    public void requestAd(Context context, String uuid, AdViewInstlListener listener) {
        // The listener is registered under the "_instl" suffix before the request task is queued.
        setAdListener(uuid, "_instl", listener);
        getScheduler().execute(new RequestAdTask(context, this, uuid, "_instl"));
    }

    @Override
    protected void rotateAd(Context context, String uuid) {
        // rotateAd and rotatePriAd are identical here: each takes the next ration from the
        // rollover list, makes it active and posts a RotateAdTask.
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
     * Has no body, so instl ads never rotate on a timer.
     */
    @Override
    protected void rotateThreadedDelayed(Context context, String uuid) {
    }

    @Override
    protected void rotateThreadedPri(Context context, String uuid, int sec) {
        getScheduler().schedule(new RotatePriTask(context, this, uuid), sec, TimeUnit.SECONDS);
    }

    /**
     * Until handle has stored an adapter for this uuid, this only logs and shows nothing.
     */
    public void showAd(Context context, String uuid) {
        AdViewAdapter adViewAdapter = getAdAdapter(uuid + "_instl");
        if (adViewAdapter != null) {
            adViewAdapter.showInstl(context);
        } else {
            AdViewUtil.logInfo("instl adapter is null ,show ad failed");
        }
    }
}
