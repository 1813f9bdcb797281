package com.dorlelor.adsdk.inner.callback;

/**
 * Receives ad event reports and reported ad sizes.
 */
public interface EventListener {
  void reportEvent(String slot, int s, int i, String placementId);

  void reportSize(int category, int w, int h);
}
