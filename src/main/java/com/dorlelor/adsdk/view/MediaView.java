/*
 * Fills itself with one child for an ad's media. A VideoBean whose video URL is already in
 * MediaCache gets a looping VideoView on the cached file; any other ad gets a center-cropped
 * ImageView that VolleyUtil loads from the cover image URL.
 */
package com.dorlelor.adsdk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean.VideoBean;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.util.MediaCache;
import com.dorlelor.adsdk.util.VolleyUtil;

/**
 * Shows an ad's media: the cached video of a video ad, playing in a loop, or else the cover
 * image.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public void setMediaInfo(BaseNativeAd ad) {
        // Clearing the old children first lets the same view be bound to another ad without
        // stacking a second player or image over the first.
        removeAllViews();
        // A video ad whose file is not cached yet takes the image branch, so this view only ever
        // plays a local file.
        if (ad instanceof VideoBean && MediaCache.isVideoCached(getContext(), ((VideoBean) ad).getVideoUrl())) {
            final VideoView videoView = new VideoView(getContext());
            addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set in the prepared callback because that is where VideoView
                    // hands out its MediaPlayer.
                    mp.setLooping(true);
                }
            });
            videoView.setVideoPath(MediaCache.getCachedFile(getContext(), ((VideoBean) ad).getVideoUrl()).getAbsolutePath());
            videoView.start();
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            VolleyUtil.loadImage(getContext(), imageView, ad.getCoverImageUrl());
        }
    }
}
