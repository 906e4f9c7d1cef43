/*
 * Runs banner ads through the lazily created AdViewBannerManager singleton, tagging each ad with
 * the "_banner" suffix. requestAd registers the listener and queues a RequestAdTask. handle then
 * checks the active ration, the screen lock, the network and the layout's visibility. It either
 * reschedules, or builds an adapter with AdViewAdapter.handleAd, wires it to the AdViewLayout and
 * a new AdapterCallback, stores it and reports the request. Delayed rotations are scheduled on
 * getScheduler(), and their futures are kept in rotateTasks so handle can cancel a pending one
 * before showing a new ad.
 */
package com.elvador.ad.manager;

import android.content.Context;
import android.view.View;

import com.elvador.ad.AdViewLayout;
import com.elvador.ad.InitConfiguration;
import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.interfaces.AdViewBannerListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdViewBannerManager extends AdViewManager {

    private static AdViewBannerManager instance = null;

    /**
     * Maps a uuid to the ScheduledFuture of its pending delayed rotation. It is static, yet the
     * constructor replaces it with a new map.
     */
    private static HashMap rotateTasks = null;

    private AdViewBannerManager(Context context) {
        super(context);
        rotateTasks = new HashMap();
    }

    /**
     * Only the Context passed on the first call reaches the constructor; later contexts are
     * ignored.
     */
    public static AdViewBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewBannerManager(context);
        }
        return instance;
    }

    public AdViewLayout getAdViewLayout(Context context, String uuid) {
        // Appends the suffix only when it is absent, so "abc" and "abc_banner" both become
        // "abc_banner" and the suffix is never doubled.
        if (!uuid.endsWith("_banner")) {
            uuid += "_banner";
        }

        return super.getView(context, this, uuid);
    }

    @Override
    protected void handle(Context context, String uuid) {
        try {
            Ration nextRation = getActiveRation(uuid);
            // With no active ration, the banner resets its rollover state and retries after the
            // rotate interval instead of reporting failure, unlike the other ad types.
            if (nextRation == null) {
                AdViewUtil.logInfo("nextRation is null!");
                resetRollover(getAdRation(uuid));
                rotateThreadedDelayed(context, uuid);
                return;
            }

            // A locked screen postpones the attempt by the normal rotate interval.
            if (AdViewUtil.isScreenLocked(context)) {
                AdViewUtil.logInfo("screen is locked");
                rotateThreadedDelayed(context, uuid);
                return;
            }

            if (!AdUtils.isConnectInternet(context)) {
                AdViewUtil.logInfo("network is unavailable");
                // When offline, the retry comes sooner: a priority rotation after 5 seconds rather
                // than the configured interval.
                rotateThreadedPri(context, uuid, 5);
                return;
            }

            if(getActiveRation(uuid) != null){
                AdViewUtil.logInfo("Showing ad:\nname: " + nextRation.name);
            }

            // Cancels any still-pending delayed rotation for this uuid, so it cannot fire on top
            // of the request made below.
            if (null != rotateTasks.get(uuid)) {
                ScheduledFuture rotateFuture = (ScheduledFuture) rotateTasks.get(uuid);
                if (rotateFuture != null && !rotateFuture.isDone()) {
                    AdViewUtil.logInfo("rotateTask will be canceled, now");
                    rotateFuture.cancel(true);
                }
            }

            View adViewLayout = getView(this, uuid);
            // A missing layout ends the attempt: the listener receives the uuid with "_banner"
            // removed, and no retry is scheduled.
            if (adViewLayout == null) {
                AdViewUtil.logInfo("Banner run error, need re-init");
                AdViewBannerListener listener = (AdViewBannerListener) this.getAdInterface(uuid, "_banner");
                if (listener != null) {
                    listener.onAdFailed(uuid.replace("_banner", ""));
                }
                return;
            }

            AdViewAdapter adViewAdapter = getAdAdapter(uuid);
            // A stopped banner that is not on screen is left alone; this branch schedules nothing,
            // so its rotation chain ends here.
            if (adViewAdapter != null &&  adViewAdapter.isBannerStopped() && !adViewLayout.isShown()) {
                AdViewUtil.logInfo("banner stop request, will be removed");
            } else if (!adViewLayout.isShown()) {
                AdViewUtil.logInfo("Banner isn't shown");
                rotateThreadedDelayed(context, uuid);
            } else {
                AdapterCallback adapterCallback = new AdapterCallback();
                AdViewAdapter newAdapter = AdViewAdapter.handleAd(context, this, nextRation);
                if (newAdapter != null) {
                    ((AdViewLayout) adViewLayout).updateInterface(newAdapter, adapterCallback);
                    newAdapter.setAdapterCallback(adapterCallback);
                    // The adapter must be stored before reportRequest so callbacks can look it up by
                    // uuid.
                    storeAdapter(uuid, newAdapter);
                    adapterCallback.reportRequest(this, nextRation);
                    return;
                }
            }
        } catch (Throwable e) {
            // Any Throwable from the steps above falls back to a priority rotation through the
            // rollover list.
            AdViewUtil.logWarn("Caught an exception in adapter:", e);
            rotatePriAd(context, uuid);
            return;
        }
    }

    public void init(InitConfiguration initConfiguration, String[] adSizes) {
        super.init(initConfiguration, adSizes, "_banner");
    }

    public void requestAd(Context context, String uuid) {
        requestAd(context, uuid, null);
    }

    public void requestAd(Context context, String uuid, AdViewBannerListener listener) {
        // The listener is registered before the task is queued; the two-argument overload passes
        // null here.
        setAdListener(uuid, "_banner", listener);

        getScheduler().execute(new RequestAdTask(context, this, uuid, "_banner"));
    }

    @Override
    protected void rotateAd(Context context, String uuid) {
        AdViewUtil.logInfo("Rotating Ad");
        // Chooses the next ration with getRation, whereas rotatePriAd and every other manager's
        // rotateAd use getRollover. The chosen ration is made active, then a RotateAdTask is
        // posted to handler.
        Ration ration = getRation(getAdRation(uuid));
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
     * 线程延时
     */
    @Override
    protected void rotateThreadedDelayed(Context context, String uuid) {
        // For example, a rotateInterval of 30 schedules a RotateDelayedTask 30 seconds out, and
        // its future replaces any earlier one stored for the uuid.
        int delay = getAdRation(uuid).getExtra().rotateInterval;
        AdViewUtil.logInfo("Will call rotateAd() in " + delay + " seconds");
        ScheduledFuture rotateFuture = getScheduler().schedule(new RotateDelayedTask(context, this, uuid), delay, TimeUnit.SECONDS);
        rotateTasks.put(uuid, rotateFuture);
    }

    /**
     * 延时执行优先轮换
     */
    @Override
    protected void rotateThreadedPri(Context context, String uuid, int sec) {
        // This future is not stored in rotateTasks, so handle cannot cancel it.
        getScheduler().schedule(new RotatePriTask(context, this, uuid), sec, TimeUnit.SECONDS);
    }
}
