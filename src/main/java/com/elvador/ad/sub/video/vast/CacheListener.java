/*
 * Serves as the download callback for a VastController: it checks cached video files, frees cache
 * space, and reports download progress or errors back to that controller by writing its fields.
 * Cache bookkeeping lives in the "local_dw_video" preferences, where each entry's value is read as
 * "<timestamp>_<size>" and a "total_size" entry holds the running byte total. Completion calls
 * mediaReady() once downloadedCount reaches the number of parsed VAST models.
 */
package com.elvador.ad.sub.video.vast;

import android.text.TextUtils;

import com.elvador.ad.sub.util.CacheConfig;
import com.elvador.ad.sub.util.DownloadListener;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.web.AdStore;
import com.elvador.ad.sub.video.vast.model.VASTModel;

import java.io.File;
import java.util.Iterator;

final class CacheListener implements DownloadListener {

    private VastController owner;


    CacheListener(VastController owner) {
        this.owner = owner;
    }

    /**
     * Returns 1 when a file of the expected size is already cached and 0 when it must be
     * downloaded. A file with the wrong size is deleted first, and its entry and size are taken
     * off the books. Returns -1 when that delete fails or anything throws.
     */
    @SuppressWarnings({"ConstantConditions"})
    @Override
    public final int checkCached(String key, String fileName, long expectedSize)
    {
        int result = 0;

        try
        {
            File file = new File(CacheConfig.VIDEO_CACHE_DIR + fileName);
            if ((String) AdStore.prefs.get(owner.context, "local_dw_video", fileName)== null) {
                return 0;
            }

            if (file.exists() && file.length() == expectedSize) {
                return 1;
            }

            // Reaching here means the file is missing or has a different size; the size test
            // cannot be true after the check above.
            if (!file.exists() || file.length() == expectedSize) {
                return 0;
            }

            boolean deleted = file.delete();

            if (deleted) {
                AdStore.prefs.remove(owner.context, "local_dw_video", key);

                AdStore.prefs.decrease(owner.context, "local_dw_video", "total_size", expectedSize);

                return 0;
            }

            result = -1;
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * Each finished file records its URL on the model at the same index. Media becomes ready only
     * after as many files as there are models have completed.
     */
    @Override
    public final void onFileDownloaded(int index, String url) {
        owner.downloadedCount += 1;
        ((VASTModel)owner.vastModels.get(index)).setPickedMediaFileURL(url);
        if (owner.downloadedCount >= owner.vastModels.size()) {
            owner.mediaReady();
        }

    }

    /**
     * Returns true when a file of the given size fits under the 20971520-byte (20 MiB) cap,
     * evicting the oldest entries first. A missing total counts as an empty cache.
     */
    @SuppressWarnings({"ConstantConditions", "MagicNumber"})
    @Override
    public final boolean ensureCacheSpace(long size)
    {
        Object storedTotal = AdStore.prefs.get(owner.context, "local_dw_video", "total_size");

        if (storedTotal == null || TextUtils.isEmpty(storedTotal.toString())) {
            return true;
        }

        long totalSize = Long.valueOf(storedTotal.toString()).longValue();

        long oldestTime = System.currentTimeMillis();

        String oldestKey = "";

        AdUtils.logInfo("totalSize=" + totalSize);

        if (size >= 20971520) {
            AdUtils.logInfo("video size too large =" + size);
            return false;
        }

        // Example: total 18 MiB and a new 5 MiB file give 23 MiB, which is over the cap. If the
        // oldest entry is 4 MiB, evicting it leaves 14 MiB, and 14 + 5 = 19 MiB fits, so the loop
        // ends with round 1. If no entry has a usable timestamp, nothing is evicted and the loop
        // runs out its rounds.
        int round;

        // evict the oldest cached video, one per round, until the new one fits
        for (round = 0; (totalSize + size > 20971520) && (round <= 50); round++) {
            oldestTime = System.currentTimeMillis();
            oldestKey = "";

            Iterator keys = AdStore.prefs.getPreferences(owner.context, "local_dw_video").getAll().keySet().iterator();

            while (keys.hasNext()) {
                String key = (String)keys.next();

                // The running total shares the preference file with the video entries and must not
                // be treated as one.
                if (TextUtils.isEmpty(key) || key.equals("total_size")) {
                    continue;
                }

                String timestamp;
                if (!TextUtils.isEmpty((String)AdStore.prefs.get(owner.context, "local_dw_video", key))) {
                    timestamp = ((String)AdStore.prefs.get(owner.context, "local_dw_video", key)).split("_")[0];

                    // A timestamp must be positive and earlier than now to become a candidate, so
                    // future or zero stamps are never evicted.
                    if ((Long.valueOf(timestamp).longValue() > 0) && (Long.valueOf(timestamp).longValue() < oldestTime)) {
                        oldestTime = Long.valueOf(timestamp).longValue();
                        oldestKey = key;
                    }
                }

            }

            if (!TextUtils.isEmpty(oldestKey)) {
                File file = new File(CacheConfig.VIDEO_CACHE_DIR + oldestKey);

                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        if (!TextUtils.isEmpty((String)AdStore.prefs.get(owner.context, "local_dw_video", oldestKey))) {
                            String[] parts = ((String)AdStore.prefs.get(owner.context, "local_dw_video", oldestKey)).split("_");

                            AdStore.prefs.remove(owner.context, "local_dw_video", oldestKey);

                            AdStore.prefs.decrease(owner.context, "local_dw_video", "total_size", Long.valueOf(parts[1]));

                            // The total is re-read after each decrease so that the loop condition
                            // sees the shrunken size.
                            totalSize = (Long) AdStore.prefs.get(owner.context, "local_dw_video", "total_size");
                        }
                    }
                }
                else if (!TextUtils.isEmpty((String)AdStore.prefs.get(owner.context, "local_dw_video", oldestKey))) {
                    String[] parts = ((String)AdStore.prefs.get(owner.context, "local_dw_video", oldestKey)).split("_");

                    AdStore.prefs.remove(owner.context, "local_dw_video", oldestKey);
                    AdStore.prefs.decrease(owner.context, "local_dw_video", "total_size", Long.valueOf(parts[1]));

                    totalSize = (Long) AdStore.prefs.get(owner.context, "local_dw_video", "total_size");
                }

            }

        }

        // false means 51 rounds passed without making room.
        return round > 50 ? false : true;
    }

    @Override
    public final boolean ensureDirectory() {
        File dir = new File(CacheConfig.VIDEO_CACHE_DIR);

        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }

    /**
     * The failed flag ensures handleError runs only for the first error, even when several
     * downloads fail.
     */
    @Override
    public final void onDownloadError(int errorCode) {
        owner.downloadedCount -= 1;
        if (!owner.failed) {
            owner.handleError(errorCode);
            owner.failed = true;
        }
    }

    @Override
    public final void onDownloadComplete() {
        owner.mediaReady();
    }
}
