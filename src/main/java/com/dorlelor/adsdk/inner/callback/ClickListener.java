package com.dorlelor.adsdk.inner.callback;

/**
 * the interface Click listener.
 */
public interface ClickListener {
  /**
   * Called when a click is registered.
   */
  void onClick();
}
