package com.dorlelor.adsdk.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinning indicator shown while a click is being redirected.
 */
public class ProgressView extends ProgressBar {
    public ProgressView(Context context) {
        super(context);
        // A redirect has no known progress value, so the bar only spins.
        setIndeterminate(true);
    }
}
