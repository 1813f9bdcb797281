/*
 * Callbacks for a placement request: success delivers the parsed AdPlacementConfig, and failure
 * delivers an error string.
 */
package com.dorlelor.adsdk.inner.callback;

import com.dorlelor.adsdk.inner.model.AdPlacementConfig;

/**
 * Interface for monitoring request status
 *
 */
public interface RequestListener {
  void onRequestSuccess(AdPlacementConfig adPlacementConfig);
  void onRequestError(String error);
}
