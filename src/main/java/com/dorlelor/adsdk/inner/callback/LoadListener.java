package com.dorlelor.adsdk.inner.callback;

/**
 * the interface Load listener.
 */
public interface LoadListener {
  /**
   * Called once loading has finished.
   */
  void onLoaded();
}
