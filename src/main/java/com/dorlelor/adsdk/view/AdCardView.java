/*
 * Builds one row of the ads wall in code: an icon, a column with title and description, and an
 * ActionButton, laid out horizontally. Sizes are given in dp and converted through DisplayUtils.
 * The row sets no content; the caller fills the views after finding them by tag, for example
 * "title3" for position 3.
 */
package com.dorlelor.adsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlelor.adsdk.util.DisplayUtils;

/**
 * One row of the ads wall. Its icon, title, description and button are tagged "icon", "title",
 * "des" and "action" followed by the row's position, for the wall to find them.
 */
public class AdCardView extends LinearLayout {

    public AdCardView(Context context, int position) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The 8 dp value serves as the row padding and again as the text column's side margins.
        int pad = DisplayUtils.dpToPx(8, context);
        setPadding(pad, pad, pad, pad);

        ImageView icon = new ImageView(context);
        icon.setTag("icon" + position);
        int iconSize = DisplayUtils.dpToPx(56, context);
        // The icon is a fixed 56 dp square, whatever image is loaded into it.
        addView(icon, new LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setTag("title" + position);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine(true);
        texts.addView(title);
        TextView description = new TextView(context);
        description.setTag("des" + position);
        description.setTextColor(0xFF555555);
        // The description shows at most two lines, while the title is held to one.
        description.setMaxLines(2);
        texts.addView(description);
        // A width of 0 with weight 1 gives the text column all space left between icon and button,
        // so long text wraps or clips instead of pushing the button out.
        LayoutParams textParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textParams.setMargins(pad, 0, pad, 0);
        addView(texts, textParams);

        ActionButton action = new ActionButton(context);
        action.setTag("action" + position);
        // Corners are 4 dp, converted to pixels because setRoundRadius takes pixels.
        action.setRoundRadius(DisplayUtils.dpToPx(4, context));
        // The button is a fixed 80 by 36 dp and keeps ActionButton's default "Install" label.
        addView(action, new LayoutParams(DisplayUtils.dpToPx(80, context), DisplayUtils.dpToPx(36, context)));
    }
}
