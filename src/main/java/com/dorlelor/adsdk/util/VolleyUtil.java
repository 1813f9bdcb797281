/*
 * Keeps lazily created Volley request queues, one for data and one for images, plus an image
 * loader backed by an in-memory bitmap cache sized from the heap. loadImage creates the image
 * queue and loader on first use and reuses them after; destroy stops both queues and clears all
 * three fields, so the next call builds fresh ones.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyUtil {
    private static RequestQueue dataRequestQueue;
    private static RequestQueue imageRequestQueue;
    private static com.android.volley.toolbox.ImageLoader imageLoader;

    public static RequestQueue getDataRequestQueue(Context context) {
        if (dataRequestQueue == null) {
            // Built from the application context so the static queue does not hold on to the
            // caller's context.
            dataRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            return dataRequestQueue;
        } else {
            return dataRequestQueue;
        }
    }

    /**
     * Stops the queues already created and drops the references.
     */
    public static void destroy() {
        if (imageRequestQueue != null) {
            imageRequestQueue.stop();
        }
        if (dataRequestQueue != null) {
            dataRequestQueue.stop();
        }
        imageLoader = null;
        imageRequestQueue = null;
        dataRequestQueue = null;
    }

    public static void loadImage(Context pContext, final ImageView imageView, String url) {
        if (imageRequestQueue == null)
            imageRequestQueue = Volley.newRequestQueue(pContext.getApplicationContext());

        if (imageLoader == null)
            imageLoader = new ImageLoader(imageRequestQueue, new BitmapLruCache());

        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // ImageLoader can report a response before the image is fetched, with no bitmap
                // yet, so only a non-null bitmap is set on the view.
                if (null != response.getBitmap()) {
                    imageView.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        imageLoader.get(url, listener);
    }

    public static class BitmapLruCache extends LruCache<String, Bitmap>
            implements com.android.volley.toolbox.ImageLoader.ImageCache {
        public static int getDefaultLruCacheSize() {
            // Sizes in kilobytes to match sizeOf; e.g. a 256 MB heap is 262,144 KB, giving a
            // 32,768 KB cache.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            return maxMemory / 8;
        }

        public BitmapLruCache() {
            this(getDefaultLruCacheSize());
        }

        public BitmapLruCache(int sizeInKiloBytes) {
            super(sizeInKiloBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Integer division: a 100×100 ARGB_8888 bitmap is 400 row bytes × 100 = 40,000 bytes,
            // counted as 39 KB.
            return value.getRowBytes() * value.getHeight() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

}
