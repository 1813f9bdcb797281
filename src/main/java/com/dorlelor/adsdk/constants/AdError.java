/*
 * Fixed messages passed to the listeners' onAdError. For example, InterstitialAdLoader sends
 * ERROR_CLASS_NOT_FOUND when an adapter cannot be created or started; getText returns the message.
 */
package com.dorlelor.adsdk.constants;

/**
 * Error texts handed to the listeners' onAdError.
 */
public enum AdError {
    ERROR_ADAPTER_CONFIGURATION_ERROR("Adapter configuration error"),
    ERROR_ADAPTER_NOT_FOUND("Adapter not found"),
    ERROR_CLASS_NOT_FOUND("Adapter class not found"),
    ERROR_ILLEGAL_ACTIVITY_STATE("Context must not be null"),
    ERROR_INVALID_CONTEXT("Invalid context"),
    ERROR_NO_FILL("No fill"),
    ERROR_TIMEOUT("Ad request timed out"),
    ERROR_UNKNOW_ERROR_DRAW_BANNER("Unknown error while drawing the banner"),
    ERROR_UNSPECIFIED("Unspecified error");

    private final String text;

    AdError(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
