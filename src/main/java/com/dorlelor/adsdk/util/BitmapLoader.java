/*
 * Loads remote images into ImageViews through lazily created static singletons: a started request
 * queue, an ImageLoader, and an in-memory LRU bitmap cache measured in kilobytes. loadImage builds
 * any missing piece on first use and sets the bitmap on the view when one arrives. Load errors are
 * silently dropped.
 */
package com.dorlelor.adsdk.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.RequestQueue;
import com.dorlelor.adsdk.network.debug.Diagnostics;
import com.dorlelor.adsdk.network.image.ImageLoader;
import com.dorlelor.adsdk.network.toolbox.RequestQueueFactory;

public class BitmapLoader {
    private static RequestQueue queue;
    private static RequestQueue startedQueue;
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private static LruBitmapCache memoryCache;

    /**
     * Returns a queue that is never started here; requests on it only run once the caller starts
     * it.
     */
    public static RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = RequestQueueFactory.create();
        }
        return queue;
    }

    /**
     * Creates and starts the queue, and calls Diagnostics.init, only on the first call; later
     * calls return the same queue.
     */
    public static RequestQueue getStartedRequestQueue() {
        if (null == startedQueue) {
            startedQueue = RequestQueueFactory.create();
            startedQueue.start();
            Diagnostics.init();
        }
        return startedQueue;
    }

    /**
     * startedQueue and memoryCache are kept. The next loadImage therefore builds a new ImageLoader
     * on the same started queue and cache.
     */
    public static void destroy() {
        imageLoader = null;
        requestQueue = null;
        queue = null;
    }

    public static void loadImage(final ImageView imageView, String url) {
        if (null == imageView) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            if (null == requestQueue) {
                requestQueue = getStartedRequestQueue();
            }
            if (null == memoryCache) {
                memoryCache = new LruBitmapCache();
            }
            if (null == imageLoader) {
                imageLoader = new ImageLoader(requestQueue, memoryCache);
            }
            // The listener keeps a strong reference to imageView until the request completes. A
            // response without a bitmap and any error both leave the view unchanged.
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(final ImageLoader.ImageContainer container, boolean isImmediate) {
                    if (null != container.getBitmap()) {
                        imageView.setImageBitmap(container.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(RequestError error) {
                }
            });
        } catch (Exception e) {
            ErrorReporterProvider.getErrorReporter().report(e);
        }
    }

    private static class LruBitmapCache extends SimpleLruCache implements ImageLoader.ImageCache {

        LruBitmapCache() {
            this(getDefaultCacheSize());
        }

        LruBitmapCache(int size) {
            super(size);
        }

        /**
         * In kilobytes, to match sizeOfBitmap. For example, a 512 MB max heap is 524288 KB, and
         * dividing by 8 gives a 65536 KB budget.
         */
        static int getDefaultCacheSize() {
            final int max = (int) (Runtime.getRuntime().maxMemory() / 1024);
            return max / 8;
        }

        @Override
        protected int sizeOf(Object key, Object bitmap) {
            return sizeOfBitmap((String) key, (Bitmap) bitmap);
        }

        protected int sizeOfBitmap(String key, Bitmap bitmap) {
            // Integer kilobytes. For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, so 400
            // × 100 = 40000, and 40000 / 1024 gives 39. A bitmap under 1 KB counts as 0.
            return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return (Bitmap) get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
