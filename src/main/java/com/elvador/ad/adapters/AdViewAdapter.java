/*
 * Base class for ad network adapters, plus a static factory that builds them. handleAd looks up
 * the adapter class registered for ration.typeKey and creates it through its public no-argument
 * constructor. It then gives the adapter the manager and ration, lets it initialize, and calls
 * handle(). Subclasses report network events through the protected on* methods and the public
 * report and rotate methods. Each of these forwards to the AdViewAdapterHandler set by
 * setAdapterCallback, passing the manager held in a soft reference, and drops the event when no
 * callback is set or the manager has been reclaimed.
 */
package com.elvador.ad.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvador.ad.AdViewRegistry;
import com.elvador.ad.interfaces.AdViewAdapterHandler;
import com.elvador.ad.manager.AdViewManager;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class AdViewAdapter {
    public boolean isShow = false;

    // This is the AdViewManager that called this AdViewAdapter
    protected SoftReference<AdViewManager> adViewManagerReference;

    // This is the ration we will use to handle the ad network
    protected Ration ration;

    // This is your interface to InnerCallback
    protected AdViewAdapterHandler innerCallback;

    // This is to store whether banner has been stop
    protected boolean isStop;

    public AdViewAdapter() {
    }

    /**
     * Builds a ready adapter directly; the factory path uses the no-argument constructor instead
     * and calls setParameters afterwards.
     */
    public AdViewAdapter(AdViewManager adViewManager, Ration ration) {
        setParameters(adViewManager, ration);
    }

//   根据不同类型创建Adapter
    private static AdViewAdapter getAdapter(Context context, AdViewManager adViewManager, Ration ration) {
        // Make variables
        AdViewAdapter adapter;

        // Grab a class reference for this ration type
        Class<? extends AdViewAdapter> adapterClass =
                AdViewRegistry.getInstance().getAdapterClass(ration.typeKey);

        // If we found a valid class reference
        if (adapterClass != null) {
            // Make a new adapter from the class
            adapter =
                    getNetworkAdapter(context, adapterClass, adViewManager, ration);
        } else { // If we did not find a valid class reference
            // Tell the log the bad news
            adapter = unknownAdNetwork(ration);
        }

        // Null here means no class is registered for the type key or construction failed, and
        // handleAd treats both the same way.
        return adapter;
    }

    /**
     * getConstructor only finds a public no-argument constructor, so an adapter class without one
     * raises NoSuchMethodException and this returns null; a constructor that throws surfaces as
     * InvocationTargetException and also yields null.
     */
    private static AdViewAdapter getNetworkAdapter(Context context,
                                                   Class<? extends AdViewAdapter> adapterClass, AdViewManager adViewManager, Ration ration) {
        // Make variables
        AdViewAdapter adViewAdapter = null;

        try {
            // Make an AdViewAdapter from the class reference
            Constructor<? extends AdViewAdapter> ctor =
                    adapterClass.getConstructor();
            adViewAdapter = ctor.newInstance();

            // Tell the AdViewAdapter to get ready
            // Pass our AdViewManager so we can notify it with the results
            adViewAdapter.setParameters(adViewManager, ration);
            // setParameters runs first so initAdapter overrides can read the manager reference and
            // ration; runtime exceptions thrown by either call are not among those caught below
            // and propagate to the caller.
            adViewAdapter.initAdapter(context, adViewManager, ration);

            // Ignore failures to create the adapter
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }

        // Return our new AdViewAdapter
        return adViewAdapter;
    }

//    广告请求
    public static AdViewAdapter handleAd(Context context, AdViewManager adViewManager, Ration ration) {
        // Make an adapter from the ration
        AdViewAdapter adapter =
                getAdapter(context, adViewManager, ration);

        // Did we successfully get an adapter?
        if (adapter != null) {
            // The factory never sets innerCallback, so any event the adapter raises before the
            // caller calls setAdapterCallback is dropped by the forwarding guard.
            AdViewUtil.logInfo("Valid adapter, calling handle()");
            // Tell the adapter to handle the ad request
            adapter.handle();

            // We could not get an adapter
        } else {
            adapter = null;

        }
        // The caller gets null for an unsupported type key or a class that could not be
        // constructed.
        return adapter;
    }

    private static AdViewAdapter unknownAdNetwork(Ration ration) {
        AdViewUtil.logInfo("Unsupported ration type: " + ration.type);
        return null;
    }

//    列举出所有事件
    public void cancelSpread() {
    }

    public void clean() {
    }

    public void showInstl(Context ctx) {
    }

    /**
     * Default has no view; adapters that own one override this.
     */
    public View getContentView() {
        return null;
    }

    /**
     * Until this is called, every forwarding method below sees a null callback and does nothing.
     */
    public void setAdapterCallback(AdViewAdapterHandler ins) {
        this.innerCallback = ins;
    }

    protected void setParameters(AdViewManager adViewManager, Ration ration) {
        // Held softly, so the manager can be reclaimed under memory pressure; get() then returns
        // null and events are skipped. The reference is only created here, so the forwarding
        // methods need this to have run before they are called.
        this.adViewManagerReference = new SoftReference<>(adViewManager);
        this.ration = ration;
    }

    protected void initAdapter(Context ctx, AdViewManager adViewManager, Ration ration) {
    }

    protected void handle() {
    }

    protected void onAdReady(Context context, String suffixKey, Ration ration) {
        // Guard shared by every forwarding method: it calls through only while the manager is
        // still reachable and a callback has been set.
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.prepareAd(adViewManagerReference.get(), ration, suffixKey);
        }
    }

    protected void onAdRecieved(Context context, String suffixKey, Ration ration) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.startAdWithKey(context, adViewManagerReference.get(), ration, suffixKey);
        }
    }

    /**
     * suffixKey is not passed on; rotation asks the callback to start an ad for the manager and
     * ration only.
     */
    protected void onAdRotated(Context context, String suffixKey, Ration ration) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.startAd(context, adViewManagerReference.get(), ration);
        }
    }

    protected void onAdFailed(Context context, String suffixKey, Ration ration) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.restartAd(context, adViewManagerReference.get(), ration, suffixKey);
        }
    }

    protected void onAdStatusChange(Context context, String suffixKey, Ration ration, int screenStatus) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.prepareAdWithDelay(adViewManagerReference.get(), ration, suffixKey, screenStatus);
        }
    }

    protected void onAdClick(Context context, String suffixKey, Ration ration) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.onAdClicked(adViewManagerReference.get(), ration, suffixKey);
        }
    }

    /**
     * The caller's container and the two timing values go to attachAdView unchanged.
     */
    protected void onAdSpreadNotifyCustom(Context context, String suffixKey,
                                          Ration ration, ViewGroup customerGroup, int delay_time, int curr_time) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.attachAdView(adViewManagerReference.get(), ration, suffixKey,
                    customerGroup, delay_time, curr_time);
        }
    }

    protected void onAdStartPlay(Context context, String suffixKey, Ration ration) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.onAdExpired(adViewManagerReference.get(), ration, suffixKey);
        }
    }

    protected void onAdEndPlay(Context context, String suffixKey, Ration ration, Boolean bAutoClose) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.setAdAutoClose(adViewManagerReference.get(), ration, suffixKey, bAutoClose);
        }
    }

    protected void onAdDisplayed(Context context, String suffixKey, Ration ration) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.onAdDisplayed(adViewManagerReference.get(), ration, suffixKey);
        }
    }

    protected void onAdClosed(Context context, String suffixKey, Ration ration) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.onAdClosed(adViewManagerReference.get(), ration, suffixKey);
        }
    }

    /**
     * keyList is a raw List handed to prepareAdBatch as is.
     */
    protected void onAdReturned(Context context, String suffixKey, Ration ration, List keyList) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.prepareAdBatch(adViewManagerReference.get(), ration, suffixKey, keyList);
        }
    }

    /**
     * Unlike the protected on* methods, the public report and rotate methods take no ration
     * argument and use the ration stored by setParameters.
     */
    public void reportImpression(Context context, String suffixKey) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.onAdDisplayed(adViewManagerReference.get(), ration, suffixKey);
        }
    }

    public void reportClick(Context context, String suffixKey) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.onAdClicked(adViewManagerReference.get(), ration, suffixKey);
        }
    }

    /**
     * suffixKey is ignored here, as in onAdRotated.
     */
    public void rotateDelayedAd(Context context, String suffixKey) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.startAd(context, adViewManagerReference.get(), ration);
        }
    }

    public void rotatePriAd(Context context, String suffixKey) {
        if (adViewManagerReference.get() != null && innerCallback != null) {
            innerCallback.restartAd(context, adViewManagerReference.get(), ration, suffixKey);
        }
    }

    /**
     * isStop starts false and changes only through setBannerStop.
     */
    public boolean isBannerStopped() {
        return isStop;
    }

    public void setBannerStop(boolean isBannerStop) {
        isStop = isBannerStop;
    }

}
