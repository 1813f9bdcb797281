/*
 * Lays out a vertical native banner from the parts NativeAdView creates: the cover on top, then a
 * padded row with a square icon, the stretching text column and a fixed-size action button. Every
 * size is given in dp and turned into pixels through DisplayUtils.dpToPx.
 */
package com.dorlelor.adsdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorlelor.adsdk.util.DisplayUtils;

/**
 * The 250 dp high native banner: the cover on top, below it a row with icon, texts and button.
 */
public class LargeNativeAdView extends NativeAdView {

    public LargeNativeAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = DisplayUtils.dpToPx(4, context);
        // Zero height with weight 1 gives the cover whatever height remains once the wrap-content
        // row below it is measured.
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        int icon = DisplayUtils.dpToPx(48, context);
        row.addView(iconView, new LayoutParams(icon, icon));
        addTextColumn(row, pad * 2);

        row.addView(actionButton, new LayoutParams(DisplayUtils.dpToPx(88, context), DisplayUtils.dpToPx(38, context)));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
