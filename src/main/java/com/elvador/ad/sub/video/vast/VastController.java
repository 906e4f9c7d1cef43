/*
 * Drives one video ad: loadVideo queues the VAST parse on AdManager.executor, cacheMedia announces
 * the first ad's remote media url and then downloads each model's media file in list order until
 * failed is set, mediaReady marks the ad playable, and play hands a copy of the models to
 * VASTAdActivity. Error, received, ready and finish notices are posted to the main looper, while
 * the start, close and play-error callbacks run on the caller's thread. The static controller
 * field is how the activity reaches the instance that is playing.
 */
package com.elvador.ad.sub.video.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elvador.ad.sub.AdManager;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.util.CacheConfig;
import com.elvador.ad.sub.video.AdViewVideoInterface;
import com.elvador.ad.sub.video.AdViewVideoManager;
import com.elvador.ad.sub.video.vast.activity.VASTAdActivity;
import com.elvador.ad.sub.video.vast.model.VASTModel;
import com.elvador.ad.sub.web.AdStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a VAST document, caches each ad's media file in CacheConfig.VIDEO_CACHE_DIR and plays
 * the ads in VASTAdActivity. listener hears of the load, controller is the ad being played.
 */
public class VastController {
    /**
     * Static: each AdViewVideoManager overwrites it in its constructor, so load results go to the
     * most recently created manager.
     */
    public static AdViewVideoManager listener;
    /**
     * Set only in play, so it names the controller whose ads were last started.
     */
    public static VastController controller;
    Context context;
    List vastModels;
    int downloadedCount;
    boolean failed;
    private AdViewVideoInterface callback;
    private boolean closeOnComplete;
    private boolean ready;
    /**
     * Bound to the main looper, so posted notices reach the app on the UI thread even when posted
     * from the executor.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public VastController(Context context, AdViewVideoInterface callback, boolean closeOnComplete) {
        this.context = context;
        this.callback = callback;
        this.closeOnComplete = closeOnComplete;
    }

    public void loadVideo(String url) {
        AdManager.executor.execute(new VastParseTask(this, url));
    }

    void handleError(int code) {
        handler.post(new ErrorTask(this, code));
    }

    // After a parse: tells of the ad, then caches every media file.
    void cacheMedia() {
        // Throws if vastModels is empty; only the first ad's remote url is announced, and before
        // any download.
        final String media = ((VASTModel) vastModels.get(0)).getPickedMediaFileURL();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReceivedVideo(media);
            }
        });
        CacheListener cache = new CacheListener(this);
        if (!cache.ensureDirectory()) {
            // Error 402 when the cache directory is unavailable; no file is fetched.
            cache.onDownloadError(402);
            return;
        }
        for (int i = 0; i < vastModels.size() && !failed; i++) {
            download(i, ((VASTModel) vastModels.get(i)).getPickedMediaFileURL(), cache);
        }
    }

    // Keeps a cached copy of the right size, else downloads it and records it with its time and size.
    private void download(int index, String url, CacheListener cache) {
        // The file name is the url's hashCode in hex, e.g. a hashCode of 255 gives "ff".
        String name = Integer.toHexString(url.hashCode());
        String path = CacheConfig.VIDEO_CACHE_DIR + name;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long size = connection.getContentLength();
            // 0 leads to a download, 1 reuses the file at path, and any other value ends in error
            // 401.
            int cached = cache.checkCached(name, name, size);
            if (cached == 0 && cache.ensureCacheSpace(size)) {
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(path);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                // Each file is recorded as millis_size under its name, and total_size grows by
                // size, e.g. 5000 plus a 3000-byte file stores 8000.
                Object total = AdStore.prefs.get(context, "local_dw_video", "total_size");
                AdStore.prefs.getPreferences(context, "local_dw_video").edit()
                        .putString(name, System.currentTimeMillis() + "_" + size)
                        .putLong("total_size", (total == null ? 0 : (Long) total) + size).commit();
                cached = 1;
            }
            connection.disconnect();
            if (cached == 1) {
                cache.onFileDownloaded(index, path);
                return;
            }
        } catch (Exception e) {
            AdUtils.logInfo("video download failed: " + e);
        }
        // Reached on any exception, or when cached is not 1, such as after a refused cache space
        // check.
        cache.onDownloadError(401);
    }

    // Every media file is cached.
    void mediaReady() {
        // Set before the post, so play already accepts the call by the time the ready notice runs.
        ready = true;
        handler.post(new ReadyTask(this));
    }

    public void play(Context context) {
        if (!ready) {
            callback.onPlayedError("video not ready");
            return;
        }
        controller = this;
        Intent intent = new Intent(context, VASTAdActivity.class);
        // Copied into an ArrayList so it travels as a Serializable intent extra.
        intent.putExtra("vastModels", new ArrayList(vastModels));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void onAdStarted() {
        callback.onVideoStartPlayed();
    }

    public void onAdClicked() {
        AdUtils.logInfo("video ad clicked");
    }

    public boolean isCloseOnComplete() {
        return closeOnComplete;
    }

    public void onAdComplete() {
        // Unlike the other player callbacks, finishing is posted to the main thread.
        handler.post(new FinishTask(this));
    }

    public void onAdClosed() {
        callback.onVideoClosed();
    }

    public void onAdError(int what) {
        callback.onPlayedError("media player error " + what);
    }

    // -1: the activity follows the screen's orientation.
    public int getOrientation() {
        return -1;
    }
}
