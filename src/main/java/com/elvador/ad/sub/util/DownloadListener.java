package com.elvador.ad.sub.util;

/**
 * Progress of a media download into the video cache.
 */
public interface DownloadListener {
    int checkCached(String key, String fileName, long size);

    void onFileDownloaded(int index, String url);

    boolean ensureCacheSpace(long size);

    boolean ensureDirectory();

    void onDownloadError(int code);

    void onDownloadComplete();
}
