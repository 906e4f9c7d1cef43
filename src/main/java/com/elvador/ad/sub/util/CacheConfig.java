package com.elvador.ad.sub.util;

import android.os.Environment;

/**
 * Where downloaded video ads are cached.
 */
public class CacheConfig {
    public static String VIDEO_CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/adview/video/";
}
