/*
 * Bridges a video ad source into the adapter framework. load registers the class under the key
 * 998_video. initAdapter keeps the Context and the ration's suffixKey. handle then creates an
 * AdViewVideoManager with this object as its listener, and showInstl starts playback. The manager
 * calls back through the AdViewVideoInterface methods; all but onPlayedError forward to the
 * matching base-class event with the saved Context, key and ration, and onPlayedError only logs.
 */
package com.elvador.ad.video.adapters;

import android.content.Context;

import com.elvador.ad.AdViewRegistry;
import com.elvador.ad.adapters.AdViewAdapter;
import com.elvador.ad.manager.AdViewManager;
import com.elvador.ad.sub.video.AdViewVideoInterface;
import com.elvador.ad.sub.video.AdViewVideoManager;
import com.elvador.ad.util.AdViewUtil;
import com.elvador.ad.util.obj.Ration;

public class AdViewBIDVideoAdapter extends AdViewAdapter implements AdViewVideoInterface {
    private Context activity;
    private String key;
    AdViewVideoManager videoMgr;

    public static void load(AdViewRegistry registry) {
        try {
            // Class.forName either returns a class or throws, so registration happens only when
            // the video interface class can be loaded; otherwise the exception is swallowed and
            // nothing is registered.
            if (Class.forName("com.elvador.ad.sub.video.AdViewVideoInterface") != null) {
                registry.registerAdapter(networkType() + "_video", AdViewBIDVideoAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    private static int networkType() {
        return 998;
    }

    @Override
    public void clean() {
    }

    @Override
    public void handle() {
        AdViewUtil.logInfo("");
        AdViewManager adViewManager = this.adViewManagerReference.get();
        // If the manager reference yields null, no video manager is created and videoMgr keeps its
        // previous value.
        if (adViewManager == null)
            return;
        this.videoMgr = new AdViewVideoManager(this.activity, this.ration.parentKey, this.ration.key2, this, false);
    }

    @Override
    public void initAdapter(Context context, AdViewManager adViewManager, Ration ration) {
        super.initAdapter(context, adViewManager, ration);
        this.key = ration.suffixKey;
        this.activity = context;
    }

    @Override
    public void onFailedReceivedVideo(String reason) {
        super.onAdFailed(this.activity, this.key, this.ration);
        AdViewUtil.logInfo("onFailedReceivedVideo");
    }

    @Override
    public void onPlayedError(String reason) {
        AdViewUtil.logInfo("onPlayedError:" + reason);
    }

    @Override
    public void onReceivedVideo(String mediaUrl) {
        super.onAdRecieved(this.activity, this.key, this.ration);
        AdViewUtil.logInfo("onReceivedVideo");
    }

    @Override
    public void onVideoClosed() {
        super.onAdClosed(this.activity, this.key, this.ration);
        AdViewUtil.logInfo("onVideoClosed");
    }

    @Override
    public void onVideoFinished() {
        super.onAdEndPlay(this.activity, this.key, this.ration, true);
        AdViewUtil.logInfo("onVideoFinished");
    }

    @Override
    public void onVideoReady() {
        super.onAdReady(this.activity, this.key, this.ration);
        AdViewUtil.logInfo("onVideoReady");
    }

    @Override
    public void onVideoStartPlayed() {
        super.onAdStartPlay(this.activity, this.key, this.ration);
        AdViewUtil.logInfo("onVideoStartPlayed");
    }

    @Override
    public void showInstl(Context context) {
        super.showInstl(context);
        // Requires handle to have run first; until then videoMgr is null and this call throws
        // NullPointerException.
        this.videoMgr.playVideo(this.activity);
    }
}
