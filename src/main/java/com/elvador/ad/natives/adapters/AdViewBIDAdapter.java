/*
 * Loads native ads for network type 998 through NativeAdLoader and turns each returned
 * NativeAdBean into a NativeAdInfo for the manager. initAdapter must run first, since it sets the
 * suffix key and the activity that handle and every callback use. handle then creates the loader
 * with this adapter as its listener and asks for as many ads as the manager wants for that key.
 * Results, failures and download status changes are passed to the base adapter's onAdReturned,
 * onAdFailed and onAdStatusChange.
 */
package com.elvador.ad.natives.adapters;

import android.app.Activity;
import android.content.Context;

import com.elvador.ad.AdViewRegistry;
import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.manager.AdViewManager;
import com.elvador.ad.natives.NativeAdInfo;
import com.elvador.ad.sub.nativead.NativeAdLoader;
import com.elvador.ad.sub.listener.NativeAdListener;
import com.elvador.ad.sub.obj.NativeAdBean;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

import java.util.ArrayList;
import java.util.List;

public class AdViewBIDAdapter extends AdViewAdapter implements
        NativeAdListener {
    private NativeAdLoader adNative;
    private Activity activity;
    private String key;

    public static void load(AdViewRegistry registry) {
        // Registers under "998_native" only when the class can be loaded. A ClassNotFoundException
        // skips registration and prints the trace.
        try {
            if (Class.forName("com.elvador.ad.sub.nativead.NativeAdLoader") != null)
                registry.registerAdapter(networkType() + "_" + "native",
                        AdViewBIDAdapter.class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static int networkType() {
        return 998;
    }

    @Override
    public void handle() {
        super.handle();
        adNative = new NativeAdLoader(activity, ration.key, ration.key2, this);
        // The count comes from the manager for this key, so several ads can arrive in one
        // onNativeAdReceived call.
        adNative.loadAds(adViewManagerReference.get().getAdCount(key));
    }

    @Override
    public void initAdapter(Context context, AdViewManager adViewManager,
                            Ration ration) {
        super.initAdapter(context, adViewManager, ration);
        this.key = ration.suffixKey;
        this.activity = (Activity) AdViewManager.getAdRationContext(key);
    }

    @Override
    public void onDownloadStatusChange(int status) {
        AdViewUtil.logInfo("status:" + status);
        super.onAdStatusChange(activity, this.key, ration, status);
    }

    @Override
    public void onNativeAdReceiveFailed(String errorCode) {
        try {
            AdViewUtil.logInfo("AdviewBID failure, ErrorCode=" + errorCode);

            super.onAdFailed(activity, key, ration);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNativeAdReceived(List ads) {
        try {
            super.onAdReturned(activity, key, ration,
                    this.toNativeInfoList(ads));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every info shares the same loader as origin, and the ad id tells NativeAdInfo which ad to
     * report. Image fields are copied only when getImages() is non-null, and icon fields only when
     * getIcon() is non-null; otherwise they stay null and 0. Any exception discards the whole
     * batch and returns null rather than a partial list.
     */
    public List toNativeInfoList(List ads) {
        List list = new ArrayList();
        try {
            for (int i = 0; i < ads.size(); i++) {
                NativeAdBean nativedata = (NativeAdBean) ads.get(i);
                NativeAdInfo nativeinfo = new NativeAdInfo();
                nativeinfo.setRation(ration);
                nativeinfo.setOrigin(adNative);
                nativeinfo.setId(nativedata.getAdId());
                String logo = nativedata.getAdLogoFlag();
                nativeinfo.setAdLogoFlag(logo);
                String icon = nativedata.getAdIconFlag();
                nativeinfo.setAdIconFlag(icon);
                nativeinfo.setDescription(nativedata.getDesc());
                nativeinfo.setTitle(nativedata.getTitle());
                AdViewUtil.logInfo("images " + nativedata.getImages());
                if (nativedata.getImages() != null) {
                    nativeinfo.setImageUrl(nativedata.getImageUrl());
                    nativeinfo.setImageHeight(nativedata.getImageHeight());
                    nativeinfo.setImageWidth(nativedata.getImageWidth());
                }
                AdViewUtil.logInfo("icon " + nativedata.getIcon());
                if (nativedata.getIcon() != null) {
                    nativeinfo.setIconUrl(nativedata.getIconUrl());
                    nativeinfo.setIconHeight(nativedata.getIconHeight());
                    nativeinfo.setIconWidth(nativedata.getIconWidth());
                }
                list.add(nativeinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
}
