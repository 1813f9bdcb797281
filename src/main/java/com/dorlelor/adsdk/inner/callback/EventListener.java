package com.dorlelor.adsdk.inner.callback;

/**
 * Receives the status and progress reports of ad downloads.
 */
public interface EventListener {
  void reportEvent(String url, int status, int percent, String title);

  void reportProgress(int adId, int status, int percent);
}
