/*
 * Provides view helpers: collecting a view tree, building a gradient drawable, and detaching a
 * view from its parent.
 */
package com.dorlelor.adsdk.util;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewUtils {
    /**
     * Adds views in depth-first pre-order, the parent before its children, into the caller's list,
     * and returns that list. A null list returns null and collects nothing.
     */
    public static ArrayList<View> collectViews(ArrayList<View> collectedViews, View view) {
        if (collectedViews != null) {
            collectedViews.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View childView = viewGroup.getChildAt(index);
                    collectViews(collectedViews, childView);
                }
            }
        }
        return collectedViews;
    }

    /**
     * gradientType takes GradientDrawable's LINEAR_GRADIENT, RADIAL_GRADIENT or SWEEP_GRADIENT.
     * The drawable is drawn once onto a Canvas with no bitmap before being returned.
     */
    public static GradientDrawable createGradientDrawable(GradientDrawable.Orientation orientation, int[] colors, int gradientType) {
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
        gradientDrawable.setGradientType(gradientType);
        Canvas trickCanvas = new Canvas();
        gradientDrawable.draw(trickCanvas);
        trickCanvas.save();
        trickCanvas.restore();
        return gradientDrawable;
    }

    /**
     * Does nothing when the view is null, has no parent, or has a parent that is not a ViewGroup.
     */
    public static void removeFromParent(@Nullable View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(view);
        }
    }
}
