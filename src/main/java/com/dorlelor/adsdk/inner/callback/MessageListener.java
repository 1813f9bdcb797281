/*
 * Single callback that receives an Android Message for the implementer to handle.
 */
package com.dorlelor.adsdk.inner.callback;

import android.os.Message;

public interface MessageListener {
    void handleMessage(Message msg);
}
