package com.dorlelor.adsdk.view;

import android.content.Context;

/**
 * The back control of the ads wall header: the word "Back" on a dark green square.
 */
public class BackButton extends ActionButton {
    public BackButton(Context context) {
        // The text size matches the 12 used for the native banners' buttons.
        super(context, "Back", 0xFF086A3A, 0xFF043A20);
        setTextSize(12);
    }
}
