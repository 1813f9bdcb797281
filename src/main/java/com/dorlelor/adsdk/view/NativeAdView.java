/*
 * Creates and styles every part of a native banner once, in the constructor, and leaves the
 * placing to the subclasses, which add the parts to their own rows. After that, the setters fill
 * in the texts, the getters hand out the two image views so images can be loaded into them, and
 * setClickListener sends taps on the banner and on its button to one listener.
 */
package com.dorlelor.adsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlelor.adsdk.inner.callback.ClickListener;

/**
 * The parts of a native banner: icon, cover, title, description, category and call to action;
 * the subclasses lay them out.
 */
public abstract class NativeAdView extends LinearLayout {
    /**
     * Subclasses add these views to their own layout. A part a subclass never adds, such as the
     * cover in SmallNativeAdView, still exists and can be filled without being shown.
     */
    protected final ImageView iconView;
    protected final ImageView coverView;
    protected final TextView titleView;
    protected final TextView descriptionView;
    protected final TextView categoryView;
    protected final ActionButton actionButton;

    NativeAdView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        titleView = text(context, 14, Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionView = text(context, 12, 0xFF555555);
        categoryView = text(context, 10, 0xFF0D9D57);
        actionButton = new ActionButton(context);
        actionButton.setTextSize(12);
    }

    /**
     * A single line with an end ellipsis keeps long ad texts from making the banner taller. The
     * size is in sp, the unit that TextView.setTextSize(float) uses.
     */
    private static TextView text(Context context, int size, int color) {
        TextView view = new TextView(context);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * Adds the title, description and category, one below the other, as the row's stretching
     * column.
     */
    void addTextColumn(LinearLayout row, int margin) {
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(VERTICAL);
        texts.addView(titleView);
        texts.addView(descriptionView);
        texts.addView(categoryView);
        // Zero width with weight 1 gives the column the space the icon and button leave over, so a
        // long title is cut with an ellipsis instead of pushing the button out of the row.
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(margin, 0, margin, 0);
        row.addView(texts, params);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setCategory(String category) {
        categoryView.setText(category);
    }

    public void setCallToAction(String callToAction) {
        actionButton.setText(callToAction);
    }

    /**
     * A tap anywhere on the ad, the button included, reaches the listener.
     */
    public void setClickListener(final ClickListener listener) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        };
        setOnClickListener(onClick);
        actionButton.setOnClickListener(onClick);
    }
}
