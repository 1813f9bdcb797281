package com.dorlelor.adsdk.network.callback;

import com.dorlelor.adsdk.network.core.RequestError;

/**
 * Answer of an ad request, delivered on the main thread.
 */
public interface ResponseCallback<T> {
    /**
     * For each answer exactly one of onResponse and onError is called.
     */
    void onResponse(T response);

    void onError(RequestError requestError);
}
