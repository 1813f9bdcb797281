package com.dorlelor.adsdk.mraid.feature;

import java.util.Arrays;
import java.util.List;

/**
 * The device features ("tel", "sms", "calendar", ...) an ad may use.
 */
public class NativeFeatureManager {
    private final List<String> features;

    public NativeFeatureManager(String[] features) {
        // A null array means no features. Matching in isSupported is exact and case-sensitive.
        this.features = Arrays.asList(features == null ? new String[0] : features);
    }

    public boolean isSupported(String feature) {
        return features.contains(feature);
    }
}
