package com.dorlelor.adsdk.network.core;

/**
 * Listeners of the plain downloads; both are called on the main thread.
 */
public final class ResponseListeners {
    /**
     * Holder of the two interfaces; never instantiated.
     */
    private ResponseListeners() {
    }

    public interface SuccessListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }
}
