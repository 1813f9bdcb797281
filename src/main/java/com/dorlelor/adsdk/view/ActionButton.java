package com.dorlelor.adsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorlelor.adsdk.inner.callback.ClickListener;

/**
 * A text button on a solid rounded background that darkens while pressed.
 */
public class ActionButton extends TextView {
    /**
     * Both colours are ARGB ints fixed at construction. Only the radius can change later.
     */
    private final int normalColor;
    private final int pressedColor;
    /**
     * Starts at 0, so corners are square until setRoundRadius is called.
     */
    private int radius;

    public ActionButton(Context context) {
        // The default label is "Install", with the default normal and pressed colours.
        this(context, "Install", 0xFF0D9D57, 0xFF075C33);
    }

    ActionButton(Context context, String word, int normalColor, int pressedColor) {
        super(context);
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        setText(word);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setClickable(true);
        // Called after both colours are assigned, because updateBackground reads them. The radius
        // is still 0 at this point.
        updateBackground();
    }

    /**
     * The background is rebuilt so that both the pressed and the normal shape get the new radius.
     */
    public void setRoundRadius(int radius) {
        this.radius = radius;
        updateBackground();
    }

    /**
     * An overload, not an override: it wraps the SDK ClickListener in a View.OnClickListener and
     * replaces any earlier listener. A null listener throws only when the button is clicked.
     */
    public void setOnClickListener(final ClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        // Order matters: StateListDrawable uses the first state that matches, and the empty set
        // matches everything. The pressed state must therefore be added first, or it would never
        // show.
        states.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor));
        states.addState(new int[0], shape(normalColor));
        setBackground(states);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is in pixels, so callers convert dp first, as AdCardView does.
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
