package com.dorlelor.adsdk.manager;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean.NativeBean;
import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean.VideoBean;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.listener.BaseListener;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.util.AdConfigs;

/**
 * The NativeAdManager is for loading native ads.
 */

class NativeAdManager<T extends BaseListener> extends  BaseAdManager<T> {

    NativeAdManager(Context mContext, String placementId) {
        super(mContext);
        boolean supportsVideo = UserInfo.getInstance().getBooleanValue(AdConfigs.buildSupportVideoKey(placementId), false);
        // Placements flagged for video also request type 0, which starts the separate video
        // request.
        if (supportsVideo) {
            // 0 adds a video request
            adTypes = new int[] {3, 0};
        } else {
            adTypes = new int[] {3};
        }
    }

    @Override
    public void setListener(T listener) {
        this.listener = listener;
    }


    protected void registerViewActions(final BaseNativeAd ad, final View adView) {
        if (ad == null || adView == null) {
            if (listener != null) {
                listener.onAdError("no ad or view to register action");
            }
            return;
        }
        // one flag for each registered ad, so every ad records its own impression once
        final boolean[] impressionReported = {false};
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!impressionReported[0]) {
                    impressionReported[0] = true;
                    if (ad instanceof VideoBean) {
                        // Video ads only fire trackers. Native ads also go into the shown record
                        // that drives rotation.
                        reportTrackingUrls(ad);
                    }
                    if (ad instanceof NativeBean) {
                        recordImpression((NativeBean) ad);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        adView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!impressionReported[0]) {
                    // Fires only if the view is visible 500 ms after registration. Otherwise the
                    // attach listener stays responsible.
                    if (adView.isShown()) {
                        impressionReported[0] = true;
                        if (ad instanceof VideoBean) {
                            reportTrackingUrls(ad);
                        }
                        if (ad instanceof NativeBean) {
                            recordImpression((NativeBean) ad);
                        }
                    }
                }
            }
        }, 500);

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad instanceof VideoBean) {
                    handleVideoClick((VideoBean) ad);
                }
                if (ad instanceof NativeBean) {
                    handleNativeClick((NativeBean) ad);
                }
            }
        });
    }

    /**
     * Only the click listener is removed; the attach listener added at registration stays on the
     * view.
     */
    protected void clearClick(View adView) {
        if (adView != null) {
            adView.setOnClickListener(null);
        }
    }

}
