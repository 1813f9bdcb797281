package com.dorlelor.adsdk.view;

import android.content.Context;

/**
 * The close control of the ad screens: the word "Close" on a dark translucent square.
 */
public class CloseView extends ActionButton {
    public CloseView(Context context) {
        super(context, "Close", 0x99000000, 0xE6000000);
        // The text size matches the 12 used for BackButton and the banner buttons.
        setTextSize(12);
    }
}
