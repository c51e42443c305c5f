/*
 * Two-level bitmap cache keyed by URL, held in static maps. Up to 60 bitmaps sit in an
 * access-ordered strong map. Overflow moves the least recently used one into a soft-reference map
 * that the garbage collector may clear. getBitmap checks the strong map, then the soft one;
 * putBitmap writes only to the strong map.
 */
package com.huawei.osc.library.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片缓存，android原生类支持，view强引用，缓存中心软引用
 */
public class ImageCache {

    private static final String TAG = "---ImageCache---";

    /**
     * 硬缓存数量
     */
    private static final int HARD_CACHE_CAPACITY = 60;

    private static ImageCache instance = null;

    /**
     * accessOrder true moves a key to the newest end on each get or put, so the eldest entry is
     * the least recently used.
     */
    private static final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(
            HARD_CACHE_CAPACITY / 2, 0.75f, true) {
        private static final long serialVersionUID = -57738079457331894L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // Runs after each insert; at 61 entries the eldest is demoted to the soft map and
            // dropped, so at most 60 stay.
            if (size() > HARD_CACHE_CAPACITY) {
                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * 缓存中心
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
            HARD_CACHE_CAPACITY / 2);

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }

        return instance;
    }

    public Bitmap getBitmap(String url) {
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(url);
            if (bitmap != null) {
                sHardBitmapCache.remove(url);
                sHardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }

        // A soft hit is returned without being moved back into the strong map.
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // The bitmap was collected, so the stale key is removed and null returned.
                sSoftBitmapCache.remove(url);
            }
        }
        return null;
    }

    public void putBitmap(String url, Bitmap bitmap) {
        synchronized (sHardBitmapCache) {
            if (sHardBitmapCache != null) {
                sHardBitmapCache.put(url, bitmap);
            }
        }
    }
}
