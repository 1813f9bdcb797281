package com.dorlelor.adsdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlelor.adsdk.inner.callback.MessageListener;

import java.lang.ref.WeakReference;

public final class HandlerUtils {
    private HandlerUtils() {
    }

    /**
     * A main-thread handler that holds its listener weakly, so a pending message does not keep the
     * listener alive; messages that arrive after it is gone are dropped.
     */
    public static class WeakHandler extends Handler {
        private final WeakReference<MessageListener> listenerRef;

        public WeakHandler(MessageListener listener) {
            // Handlers always run on the main thread, even when created on a background thread.
            super(Looper.getMainLooper());
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageListener listener = listenerRef.get();
            if (listener != null) {
                listener.handleMessage(msg);
            }
        }
    }
}
