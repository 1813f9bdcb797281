/*
 * Shows one native ad full screen, taken from the launching Intent's "ad" extra, and reports
 * shown, click and close events as broadcasts. The orientation value, read from the Intent or from
 * saved state, picks one of two layouts built in code. Portrait puts the media on top over a white
 * page; landscape lets the media fill the screen under a dark gradient bar. onStart then locks the
 * screen to that orientation. All events go through sendCallback, whose broadcast action ends in
 * the app's package name.
 */
package com.dorlelor.adsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.util.SdkInitializer;
import com.dorlelor.adsdk.util.DisplayUtils;
import com.dorlelor.adsdk.util.ViewUtils;
import com.dorlelor.adsdk.inner.callback.ClickListener;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.view.MediaView;
import com.dorlelor.adsdk.view.CloseView;
import com.dorlelor.adsdk.view.ActionButton;

/**
 * 1. rootLayout(RelativeLayout)
 * a. CloseView(relative top-right)
 * b. MediaView(relative)
 * c. TextView(Description, below Title)
 */
public class InterstitialAdActivity extends Activity {

    private static final String adLabelText = "AD";
    /**
     * Set in onCreate. When the Intent holds no ad, nothing is built and no content view is set.
     */
    private BaseNativeAd nativeAd;
    private RelativeLayout rootLayout;

    /**
     * Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT picks a layout. -1 means none
     * was given: buildContent then adds no child views, and onStart requests no orientation.
     */
    private int orientation = -1;

    /**
     * Black that starts at alpha 0x66 and falls by about 0x0D per step to fully transparent.
     * layoutBottomBar passes these colours with BOTTOM_TOP to make the bar's background behind the
     * white landscape text.
     */
    private int[] gradientColors = new int[]{
            0x66000000, 0x59000000,
            0x4D000000, 0x40000000,
            0x33000000, 0x26000000,
            0x1A000000, 0x0D000000,
            0x00000000,
    };
    /**
     * impressionSent and closeSent ensure only one shown and one close event per ad, also when a
     * configuration change recreates the screen.
     */
    private boolean impressionSent;
    private boolean closeSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkInitializer.init(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar so the ad covers the whole screen. requestWindowFeature has to come
        // before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();

        // Must run before buildContent below, which reads orientation to choose the layout.
        readOrientation(intent, savedInstanceState);
        // the instance recreated after a configuration change has been shown already
        impressionSent = savedInstanceState != null && savedInstanceState.getBoolean("impressionSent");

        if (intent != null) {
            nativeAd = intent.getParcelableExtra("ad");
            if (nativeAd != null) {
                rootLayout = buildContent(orientation);
                setContentView(rootLayout);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }

        // Sends a close event if the close view did not, e.g. when the user leaves with the back
        // key; a recreation for a configuration change keeps the ad showing.
        if (!closeSent && !isChangingConfigurations()) {
            sendCallback(SdkConfig.ACTION_CALLBACK_CLOSE_INTERSTITIAL.getText());
            closeSent = true;
        }
        // Reset only after onSaveInstanceState has stored the value. A recreated instance
        // therefore still reads true and does not resend the shown event.
        impressionSent = false;

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first. SENSOR_LANDSCAPE lets the device turn between
        // both landscape sides, while portrait stays fixed; -1 leaves the request untouched.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones read back in readOrientation and onCreate. Renaming one side
        // stops the values from being restored.
        outState.putInt("predefinedOrientationKey", orientation);
        outState.putBoolean("impressionSent", impressionSent);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again after every pause, so the check limits the shown event to the first
        // resume.
        if (!impressionSent) {
            sendCallback(SdkConfig.ACTION_CALLBACK_SHOWN_INTERSTITIAL.getText());
            impressionSent = true;
        }

    }

    private void readOrientation(Intent intent, Bundle savedInstanceState) {
        // Saved state wins over the Intent, so a recreated screen keeps the orientation it started
        // with. Either source falls back to -1.
        if (savedInstanceState != null) {
            orientation = savedInstanceState.getInt("predefinedOrientationKey", -1);
        } else {
            orientation = intent.getIntExtra("predefinedOrientationKey", -1);
        }
    }

    private RelativeLayout buildContent(int orientation) {
        RelativeLayout rootLayout = new RelativeLayout(this);

        TextView title = createTitleView(orientation);
        TextView description = createDescView(orientation);
        TextView adLabel = createAdLabel();
        MediaView mediaView = createMediaView();
        ImageView iconView = createIconView();
        ActionButton actionButton = createActionButton();
        CloseView closeView = createCloseView();

        // Views are created before a layout is chosen and filled with ad data afterwards, so both
        // layouts get the same content.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutBottomBar(rootLayout, title, mediaView, description, iconView, actionButton, adLabel, closeView);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutTopImage(rootLayout, title, mediaView, description, iconView, actionButton, adLabel, closeView);
        }

        mediaView.setBackgroundColor(Color.BLACK);

        mediaView.setMediaInfo(nativeAd);
        nativeAd.displayIcon(iconView);

        title.setText(nativeAd.getTitle());
        description.setText(nativeAd.getDescription());
        actionButton.setText(nativeAd.getAdCallToAction());

        rootLayout.setBackgroundColor(Color.WHITE);

        return rootLayout;
    }

    /**
     * The literal IDs 1 to 7 are what the BELOW rules refer to, which is why the ResourceType lint
     * is suppressed.
     */
    @SuppressLint("ResourceType")
    private void layoutTopImage(RelativeLayout rootLayout, View title, View mediaView,
            View description, View iconView, View actionButton, View adLabel, View closeView) {
        float screenWidth = DisplayUtils.getScreenWidth(this);
        // Media spans the screen width at a 2:1 ratio, e.g. a 1080px wide screen gives 1080 by
        // 540.
        RelativeLayout.LayoutParams mediaViewParam = new RelativeLayout.LayoutParams((int) screenWidth, (int) (screenWidth / 2f));
        mediaViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mediaView.setId(1);
        rootLayout.addView(mediaView, mediaViewParam);

        int iconSize = DisplayUtils.dpToPx(64, this);
        RelativeLayout.LayoutParams iconViewParam = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // Icon, title and description form a chain down from the media view. Each is placed BELOW
        // the one before it, with its own top margin.
        iconViewParam.topMargin = DisplayUtils.dpToPx(40, this);
        iconViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconViewParam.addRule(RelativeLayout.BELOW, mediaView.getId());

        iconView.setId(2);
        rootLayout.addView(iconView, iconViewParam);

        RelativeLayout.LayoutParams titleViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewParam.addRule(RelativeLayout.BELOW, iconView.getId());
        titleViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleViewParam.topMargin = DisplayUtils.dpToPx(24, this);

        title.setId(3);
        rootLayout.addView(title, titleViewParam);

        RelativeLayout.LayoutParams descViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descViewParam.setMargins(DisplayUtils.dpToPx(24, this), DisplayUtils.dpToPx(20, this),
                DisplayUtils.dpToPx(24, this), 0);
        descViewParam.addRule(RelativeLayout.BELOW, title.getId());
        descViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        description.setId(4);
        rootLayout.addView(description, descViewParam);

        int actionBtnWidth = DisplayUtils.dpToPx(320, this);
        int actionBtnHeight = DisplayUtils.dpToPx(50, this);
        RelativeLayout.LayoutParams actionButtonParam = new RelativeLayout.LayoutParams(actionBtnWidth, actionBtnHeight);
        // Pinned to the bottom with a 48dp gap, apart from the chain above.
        actionButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionButtonParam.bottomMargin = DisplayUtils.dpToPx(48, this);
        actionButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        actionButton.setId(5);
        rootLayout.addView(actionButton, actionButtonParam);

        RelativeLayout.LayoutParams adLabelViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLabelViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adLabelViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        adLabel.setId(6);
        rootLayout.addView(adLabel, adLabelViewParam);

        // A square one eighth of the screen width, e.g. 135px on a 1080px screen. It is added
        // last, so it draws above the media view.
        int closeViewSize = (int) (DisplayUtils.getScreenWidth(this) / 8f);
        RelativeLayout.LayoutParams closeViewParam = new RelativeLayout.LayoutParams(closeViewSize, closeViewSize);
        closeViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        closeView.setId(7);
        rootLayout.addView(closeView, closeViewParam);
    }

    @SuppressLint("ResourceType")
    private void layoutBottomBar(RelativeLayout rootLayout, View title, View mediaView,
            View description, View iconView, View actionButton, View adLabel, View closeView) {
        // The media fills the whole root. The bar, label and close view are added after it, so
        // they draw on top.
        RelativeLayout.LayoutParams mediaViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        mediaView.setId(1);
        rootLayout.addView(mediaView, mediaViewParam);

        // A row of icon, a vertical title and description column, and the action button, centred
        // vertically.
        LinearLayout bottomWrapper = createLinearLayout();
        bottomWrapper.setOrientation(LinearLayout.HORIZONTAL);
        bottomWrapper.setGravity(Gravity.CENTER_VERTICAL);

        int iconSize = DisplayUtils.dpToPx(64, this);
        LinearLayout.LayoutParams iconViewParam = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconViewParam.leftMargin = DisplayUtils.dpToPx(24, this);
        bottomWrapper.addView(iconView, iconViewParam);

        LinearLayout titleDescWrapper = createLinearLayout();
        titleDescWrapper.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleDescWrapper.addView(title, titleViewParam);

        LinearLayout.LayoutParams descViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descViewParam.topMargin = DisplayUtils.dpToPx(6, this);
        titleDescWrapper.addView(description, descViewParam);

        // The column is a fixed 330dp wide. With the 64dp icon, 128dp button and all margins, the
        // row takes 24+64+16+330+16+128+20 = 598dp.
        LinearLayout.LayoutParams titleDescWrapperParam = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(330, this), ViewGroup.LayoutParams.WRAP_CONTENT);
        titleDescWrapperParam.setMargins(DisplayUtils.dpToPx(16, this), 0, DisplayUtils.dpToPx(16, this), 0);
        bottomWrapper.addView(titleDescWrapper, titleDescWrapperParam);

        int actionBtnWidth = DisplayUtils.dpToPx(128, this);
        int actionBtnHeight = DisplayUtils.dpToPx(48, this);
        LinearLayout.LayoutParams actionButtonParam = new LinearLayout.LayoutParams(actionBtnWidth, actionBtnHeight);
        actionButtonParam.rightMargin = DisplayUtils.dpToPx(20, this);
        bottomWrapper.addView(actionButton, actionButtonParam);

        RelativeLayout bottomBar = new RelativeLayout(this);

        RelativeLayout.LayoutParams bottomWrapperParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomWrapperParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomWrapperParam.bottomMargin = DisplayUtils.dpToPx(16, this);
        bottomBar.addView(bottomWrapper, bottomWrapperParam);

        // A fixed 120dp bar at the root's bottom; the row inside it sits at its bottom with a 16dp
        // margin.
        RelativeLayout.LayoutParams bottomBarParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DisplayUtils.dpToPx(120, this));
        bottomBarParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottomBar, bottomBarParam);

        // Only the landscape layout gets this background; in portrait the texts sit on the white
        // root.
        Drawable drawable = ViewUtils.createGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                gradientColors, Color.TRANSPARENT);
        bottomBar.setBackgroundDrawable(drawable);

        RelativeLayout.LayoutParams adLabelViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLabelViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adLabelViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        rootLayout.addView(adLabel, adLabelViewParam);

        // A sixteenth of the screen width instead of portrait's eighth, e.g. 120px on a 1920px
        // wide screen.
        int closeViewSize = (int) (DisplayUtils.getScreenWidth(this) / 16f);
        RelativeLayout.LayoutParams closeViewParam = new RelativeLayout.LayoutParams(closeViewSize, closeViewSize);
        closeViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rootLayout.addView(closeView, closeViewParam);
    }

    private TextView createTitleView(int orientation) {
        TextView titleView = new TextView(this);
        // Landscape text is white because it sits on the gradient over the media, and portrait
        // text is black on the white page. Any other orientation keeps the TextView defaults.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                titleView.setTextSize(20);
                titleView.setTextColor(Color.WHITE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                titleView.setTextSize(18);
                titleView.setTextColor(Color.BLACK);
                break;
        }

        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);

        return titleView;
    }

    private TextView createDescView(int orientation) {
        TextView descView = new TextView(this);
        // Landscape allows one line to fit the bar. Portrait allows up to four centred grey lines
        // under the title. Both end in an ellipsis when cut.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                descView.setTextSize(16);
                descView.setLines(1);
                descView.setTextColor(Color.WHITE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                descView.setTextSize(14);
                descView.setGravity(Gravity.CENTER);
                descView.setTextColor(Color.parseColor("#737373"));
                descView.setMaxLines(4);
                break;
        }
        descView.setEllipsize(TextUtils.TruncateAt.END);

        return descView;
    }

    private MediaView createMediaView() {
        return new MediaView(this);
    }

    private ImageView createIconView() {
        return new ImageView(this);
    }

    private ActionButton createActionButton() {
        ActionButton actionButton = new ActionButton(this);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setTextSize(20);
        actionButton.setRoundRadius(DisplayUtils.dpToPx(5, this));
        // Every tap sends a click event; unlike shown and close, there is no once-only guard.
        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClick() {
                sendCallback(SdkConfig.ACTION_CALLBACK_CLICK_INTERSTITIAL.getText());
            }
        });
        return actionButton;
    }

    private void sendCallback(String eventName) {
        Intent intent = new Intent();
        // Appending the package name makes the action differ per app, so receivers must register
        // for the same combined string.
        intent.setAction(SdkConfig.ACTION_CALLBACK_INTERSTITIAL.getText() + getPackageName());
        intent.putExtra(SdkConfig.ACTION_CALLBACK_TYPE_INTERSTITIAL.getText(), eventName);
        sendBroadcast(intent);
    }

    private CloseView createCloseView() {
        CloseView closeView = new CloseView(this);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting closeSent before finish stops a second tap, and the later onDestroy,
                // from sending another close.
                if (!closeSent) {
                    sendCallback(SdkConfig.ACTION_CALLBACK_CLOSE_INTERSTITIAL.getText());
                    closeSent = true;
                    InterstitialAdActivity.this.finish();
                }
            }
        });

        return closeView;
    }

    private TextView createAdLabel() {
        TextView adLabel = new TextView(this);
        // A fixed 24 by 14 dp label with a translucent black background, used in both layouts.
        adLabel.setBackgroundColor(Color.parseColor("#73000000"));
        adLabel.setTextSize(10);
        adLabel.setTextColor(Color.WHITE);
        adLabel.setGravity(Gravity.CENTER);
        adLabel.setWidth(DisplayUtils.dpToPx(24, this));
        adLabel.setHeight(DisplayUtils.dpToPx(14, this));
        adLabel.setText(adLabelText);
        return adLabel;
    }

    private LinearLayout createLinearLayout() {
        return new LinearLayout(this);
    }
}
