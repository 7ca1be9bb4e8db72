package com.torvono.earlylearningacademy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue and the image loader that shares it. The image
 * loader keeps decoded bitmaps in an LRU cache measured in KB.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton(Context appContext, final int cacheSize) {
        mRequestQueue = Volley.newRequestQueue(appContext);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Entries are counted in KB, the unit of cacheSize.
                    return bitmap.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * Called once from Application.onCreate, before any getInstance.
     * @param appContext - Application context.
     * @param cacheSize - Size of the bitmap cache in KB.
     */
    public static void initialize(Context appContext, int cacheSize) {
        if (instance == null) {
            instance = new VolleySingleton(appContext.getApplicationContext(), cacheSize);
        }
    }

    public static VolleySingleton getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
