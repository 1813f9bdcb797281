/*
 * Turns a loaded banner ad into a view for the listener: a native ad becomes a small or large
 * native layout chosen by the requested height, and rich media HTML becomes an MRAID view sized in
 * dp. A native view records an impression through the base class when it is attached while
 * visible, and a rich media view reports its impression trackers when it is attached while shown.
 * For rich media, onRichMediaAdLoaded reads the refresh interval from the response settings, and
 * with auto refresh on, onMraidViewLoaded schedules the next loadAd so that loads are spaced by
 * that interval, measured from lastLoadTime.
 */
package com.dorlelor.adsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.mraid.MraidView;
import com.dorlelor.adsdk.inner.callback.ClickListener;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.listener.BannerListener;
import com.dorlelor.adsdk.report.Tracker;
import com.dorlelor.adsdk.util.VolleyUtil;
import com.dorlelor.adsdk.util.DisplayUtils;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.view.LargeNativeAdView;
import com.dorlelor.adsdk.view.NativeAdView;
import com.dorlelor.adsdk.view.SmallNativeAdView;

/**
 * It is used to manager all processes about banner.
 */
public final class BannerManager extends RichMediaManager<BannerListener> {
    private static final String TAG = BannerManager.class.getCanonicalName();
    /**
     * Fallback size in dp for rich media whose width or height is 0.
     */
    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_HEIGHT = 50;
    /**
     * Refresh period in milliseconds once a rich media ad sets it; zero or less turns refresh off.
     */
    private long refreshInterval = 10;
    /**
     * Off by default; refresh also needs a positive interval.
     */
    private boolean autoRefresh = false;
    /**
     * Time in ms of the last shown or started load; 0 until one is recorded, which
     * onMraidViewLoaded treats as the first load.
     */
    private long lastLoadTime;


    public BannerManager(Context context, int[] size) {
        super(context);
        // Requests ads of type 4; the height adSize[1] then picks the native layout.
        adTypes = new int[]{4};
        // The caller's array is kept as is; index 1 is read as the height that picks the native
        // layout.
        adSize = size;
    }

    public void setAutoRefresh(boolean refresh){
        autoRefresh = refresh;
    }


    @Override
    protected void onNativeAdLoaded(final NewAdResponse.AdsBean.NativeBean bean) {
        super.onNativeAdLoaded(bean);
        View nativeView = createNativeView(bean, adSize);
        if (nativeView != null) {
            // The impression is recorded each time the view is attached while visible, so
            // attaching the same view again records again.
            nativeView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View v) {
                    if (v.getVisibility() == View.VISIBLE) {
                        recordImpression(bean);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }

            });
            // Without a listener the built view is dropped.
            if (listener != null) {
                listener.onAdLoaded(nativeView);
            }
        } else {
            if (listener != null) {
                listener.onAdError(AdError.ERROR_UNKNOW_ERROR_DRAW_BANNER.getText());
            }
        }
    }

    @Override
    protected void onRichMediaAdLoaded(NewAdResponse.AdsBean.RichMediaBean richMediaBean) {
        super.onRichMediaAdLoaded(richMediaBean);

        NewAdResponse.AdSettings settings = adResponse.getSettings();
        // The refresh interval setting is in seconds, defaulting to "30". For example, "30" gives
        // 30000 ms, and text that is not a number gives 0, which turns off refresh.
        String interval = settings != null ? settings.getRefreshInterval() : "30";
        try {
            refreshInterval = Integer.parseInt(interval) * 1000L;
        } catch (NumberFormatException e) {
            refreshInterval = 0;
        }

        // Stores the bean so trackImpression can read its impression trackers later.
        if (richMediaBean != null) {
            this.richMediaBean = richMediaBean;
            String html = richMediaBean.getHtmlContent();
            // HTML of 100 characters or fewer is treated as no fill; the source of the first ad in
            // the response decides how the MRAID view is shown.
            if (html.length() > 100) {
                createMraidBanner(adResponse.getAds().get(0).getSource(), richMediaBean.getHtmlContent(),
                        richMediaBean.getWidth(), richMediaBean.getHeight());
            } else {
                listener.onAdError(AdError.ERROR_NO_FILL.getText());
            }
        } else {
            listener.onAdError(AdError.ERROR_NO_FILL.getText());
            LogUtils.w(TAG, "richMediaBean is null...");
        }
    }

    private void createMraidBanner(String platform, String html, int w, int h) {
        // Example: a width and height of 0 become 320 by 50 dp, and dpToPx then turns both into
        // pixels for the centred layout params.
        w = (w == 0) ? DEFAULT_WIDTH : w;
        h = (h == 0) ? DEFAULT_HEIGHT : h;
        w = DisplayUtils.dpToPx(w, mContext);
        h = DisplayUtils.dpToPx(h, mContext);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        String[] features = {"calendar", "inlineVideo", "sms", "storePicture", "tel"};
        params.gravity = Gravity.CENTER;

        // Only the "aol" source shows the view at once; for any other source nothing reaches the
        // listener here and handing over the view is left to onMraidViewLoaded.
        boolean needShow = "aol".equals(platform);
        featureHost = new MraidView(mContext, html, needShow, features,
                this, this, false);

        featureHost.setLayoutParams(params);

        if (needShow) {
            // Starting the clock here makes the next onMraidViewLoaded wait out the rest of the
            // interval before it reloads.
            lastLoadTime = System.currentTimeMillis();
            trackImpression(featureHost);
            listener.onAdLoaded(featureHost);
        }
    }

    private void trackImpression(MraidView view){
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) {
                // Reports the rich media impression trackers each time the view is attached while
                // shown.
                if(richMediaBean != null && v.isShown()) {
                    Tracker.reportTrackUrls(mContext,
                            richMediaBean.getImpressionTrackers());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    private View createNativeView(final NewAdResponse.AdsBean.NativeBean nativeAd, int[] size) {
        // Only the heights 50 (small) and 250 (large) give a view; any other value returns null and
        // the banner reports a draw error. The array must have at least two entries.
        int height = size[1];
        NativeAdView adView = null;
        if (height == 50) {
            adView = new SmallNativeAdView(mContext);
        } else if (height == 250) {
            adView = new LargeNativeAdView(mContext);
        }

        // Icon and cover images go through VolleyUtil, and a click is routed to the base
        // handleNativeClick with this ad.
        if (adView != null) {
            VolleyUtil.loadImage(mContext, adView.getIconView(), nativeAd.getIconUrl());
            VolleyUtil.loadImage(mContext, adView.getCoverView(), nativeAd.getCoverImageUrl());
            adView.setCallToAction(nativeAd.getAdCallToAction());
            adView.setTitle(nativeAd.getTitle());
            adView.setCategory(nativeAd.getCategory());
            adView.setDescription(nativeAd.getDescription());
            adView.setClickListener(new ClickListener() {
                @Override
                public void onClick() {
                    handleNativeClick(nativeAd);
                }
            });
        }
        return adView;
    }

    @Override
    public final void onMraidViewLoaded( final MraidView mraidView, final boolean silent) {
        LogUtils.d(TAG, "mraidViewLoaded");
        if(refreshInterval > 0 && autoRefresh) {
            long currentTime = System.currentTimeMillis();
            long timeCost = currentTime - lastLoadTime;
            // Example: an interval of 30000 ms with the last load 12000 ms ago gives a delay of
            // 18000; if the last load was over 30000 ms ago the delay is 0.
            long delay = timeCost > refreshInterval ? 0 : refreshInterval - timeCost;
            LogUtils.d("lclclc_ps", "mInterval--->" + refreshInterval + "\n timeCost--->" + timeCost + "\n delay--->" + delay);
            // A first non-silent load, with lastLoadTime still 0, is shown and followed by a new
            // load at once; otherwise showing and reloading wait for the delay.
            if (lastLoadTime != 0 || silent ) {
                // new Handler() binds to the looper of the calling thread, so this has to run on a
                // thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked when the delay ends, so a listener cleared in
                        // the meantime stops both the show and the reload.
                        if (listener != null) {
                            // A silent load is never passed to the listener; it only chains the
                            // next loadAd.
                            if(!silent) {
                                LogUtils.d("lclclc_ps", "onAdLoaded");
                                trackImpression(mraidView);
                                listener.onAdLoaded(mraidView);
                            }
                            loadAd(placement);
                            // Stamped after the next load starts, so the following delay counts
                            // from this moment.
                            lastLoadTime = System.currentTimeMillis();
                        }
                    }
                }, delay);
            } else {
                if (listener != null) {
                    trackImpression(mraidView);
                    listener.onAdLoaded(mraidView);
                    loadAd(placement);
                    lastLoadTime = System.currentTimeMillis();
                }
            }
        } else {
            // Without auto refresh a silent load is dropped and a normal one is shown once.
            if(listener != null && !silent) {
                trackImpression(mraidView);
                listener.onAdLoaded(mraidView);
            }
        }
    }
}
