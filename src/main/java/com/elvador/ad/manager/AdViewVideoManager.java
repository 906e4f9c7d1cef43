/*
 * Manages video ads through a lazily created singleton held in mInstance. requestAd registers the
 * listener and queues a RequestAdTask. handle fails straight to the listener when there is no
 * active ration or no network, or else builds an adapter, attaches a new AdapterCallback, stores
 * it and reports the request. playVideo and destroyVideoView append "_video" to a bare uuid to
 * reach that stored adapter, so they only act after handle has run.
 */
package com.elvador.ad.manager;

import android.content.Context;

import com.elvador.ad.InitConfiguration;
import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.interfaces.AdViewVideoListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

import java.util.concurrent.TimeUnit;

public class AdViewVideoManager extends AdViewManager {

    /**
     * Protected rather than private, and created on the first getInstance call.
     */
    protected static AdViewVideoManager mInstance = null;

    private AdViewVideoManager(Context context) {
        super(context);
    }

    public static AdViewVideoManager getInstance(Context context) {
        // Only the Context from the first call reaches the constructor.
        if (mInstance == null) {
            mInstance = new AdViewVideoManager(context);
        }
        return mInstance;
    }

    public void destroyVideoView(String uuid) {
        // Looks up the adapter by the bare uuid plus "_video" and does nothing when none is
        // stored.
        AdViewAdapter adViewAdapter = getAdAdapter(uuid + "_video");
        if (adViewAdapter != null) {
            adViewAdapter.clean();
        }
    }

    @Override
    protected void handle(Context context, String uuid) {
        try {
            Ration ration = getActiveRation(uuid);
            AdViewVideoListener listener = (AdViewVideoListener) this.getAdInterface(uuid, "_video");
            // A missing ration or network reports onAdFailed with "_video" stripped, and no retry
            // follows.
            if (ration == null) {
                AdViewUtil.logDebug("nextRation is null!");
                if (listener != null) {
                    listener.onAdFailed(uuid.replace("_video", ""));
                }
                return;
            }
            if (!AdUtils.isConnectInternet(context)) {
                AdViewUtil.logInfo("network is unavailable");
                if (listener != null) {
                    listener.onAdFailed(uuid.replace("_video", ""));
                }
                return;
            }
            AdViewUtil.logDebug(String.format("Showing ad:\nname: %s", ration.name));
            AdViewAdapter adViewAdapter = AdViewAdapter.handleAd(context, this, ration);
            if (adViewAdapter != null) {
                AdapterCallback adapterCallback = new AdapterCallback();
                adViewAdapter.setAdapterCallback(adapterCallback);
                // Stored before reportRequest so playVideo can find it.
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
        super.init(initConfiguration, adSizes, "_video");
    }

    /**
     * Plays through the adapter's showInstl, the same call that AdViewInstlManager.showAd uses;
     * with no stored adapter, it only logs.
     */
    public void playVideo(Context context, String uuid) {
        AdViewAdapter adViewAdapter = getAdAdapter(uuid + "_video");
        if (adViewAdapter != null) {
            adViewAdapter.showInstl(context);
        } else {
            AdViewUtil.logInfo("video adapter is null ,show ad failed");
        }
    }

    public void requestAd(Context context, String uuid) {
        // Delegates with a null listener.
        requestAd(context, uuid, null);
    }

    public void requestAd(Context context, String uuid, AdViewVideoListener listener) {
        // The listener is registered under the "_video" suffix before the task is queued.
        setAdListener(uuid, "_video", listener);
        getScheduler().execute(new RequestAdTask(context, this, uuid, "_video"));
    }

    @Override
    protected void rotateAd(Context context, String uuid) {
        // Both rotateAd and rotatePriAd take the next ration from the rollover list, make it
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
     * Has no body, so video ads never rotate on a timer.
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
