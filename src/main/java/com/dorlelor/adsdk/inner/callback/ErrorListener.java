/*
 * Callbacks for reporting a caught Exception, with or without a message, or a thrown Error.
 */
package com.dorlelor.adsdk.inner.callback;

public interface ErrorListener {
  void onExceptionWithMessage(Exception e ,String message);
  void onException(Exception e);
   void onErrorThrown(Error e);
}
