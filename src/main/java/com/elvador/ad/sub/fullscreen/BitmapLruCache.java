/*
 * Keeps bitmaps in an LRU cache keyed by string, where maxSize is a budget in bytes rather than a
 * count of entries.
 */
package com.elvador.ad.sub.fullscreen;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {
  BitmapLruCache(TouchController touchController, int maxSize) {
    super(maxSize);
  }

  @Override
  protected final int sizeOf(String str, Bitmap bitmap) {
    // Each entry costs its pixel buffer size, row bytes times height; e.g. a 100x50 ARGB_8888
    // bitmap typically has 400 row bytes, so it costs 20000.
    return bitmap.getRowBytes() * bitmap.getHeight();
  }
}
