/*
 * Callback pair for loading a slot config: success delivers an identifier with its AdSlotConfig,
 * and failure delivers an error string.
 */
package com.dorlelor.adsdk.inner.callback;

import com.dorlelor.adsdk.inner.model.AdSlotConfig;

/**
 * The interface for acquiring config
 */
public interface ConfigListener {
    void onConfigLoaded(String identifier, AdSlotConfig adSlotConfig);
    void onConfigError(String error);
}
