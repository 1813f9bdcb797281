package com.dorlelor.adsdk.view;

import android.content.Context;
import android.view.Gravity;

import com.dorlelor.adsdk.util.DisplayUtils;

/**
 * The 50 dp high native banner: icon, texts and button in one row; it has no cover.
 */
public class SmallNativeAdView extends NativeAdView {

    public SmallNativeAdView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DisplayUtils.dpToPx(4, context);
        setPadding(pad, pad, pad, pad);
        int icon = DisplayUtils.dpToPx(42, context);
        addView(iconView, new LayoutParams(icon, icon));
        // The text column sits in this view itself, between the icon and the button, 8 dp from
        // each.
        addTextColumn(this, pad * 2);

        // The 34 dp button plus 8 dp of vertical padding fits the 50 dp banner height.
        addView(actionButton, new LayoutParams(DisplayUtils.dpToPx(72, context), DisplayUtils.dpToPx(34, context)));
        coverView.setVisibility(GONE);
    }
}
