/*
 * Plays the current ad's video file, using the local path that VideoInfo stores under the file
 * URL, and drives all of its reports. The first onPrepared sends the start reports once and starts
 * a one-second tick. Each tick reports playedSeconds and reveals the close button once a skippable
 * video passes its offset. Completion and skip both go through endVideo, which the ended flag lets
 * run only once. endVideo stops the ticks, reports play time and any reward, and lays the end card
 * over the video. Clicks on the video, the button or the end card share one click path.
 */
package com.dorlelor.adsdk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dorlelor.adsdk.inner.callback.MessageListener;
import com.dorlelor.adsdk.inner.model.AdVideoResponse;
import com.dorlelor.adsdk.inner.model.NewAdResponse.AdsBean.VideoBean;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;
import com.dorlelor.adsdk.manager.RewardVideoManager;
import com.dorlelor.adsdk.report.Tracker;
import com.dorlelor.adsdk.util.DisplayUtils;
import com.dorlelor.adsdk.util.HandlerUtils;
import com.dorlelor.adsdk.util.SdkInitializer;
import com.dorlelor.adsdk.view.ActionButton;
import com.dorlelor.adsdk.view.CloseView;

/**
 * Plays the downloaded rewarded video and reports its progress through RewardVideoManager; after
 * the video comes the stored template page as the end card. Closing the screen closes the ad.
 */
public class VideoAdActivity extends Activity implements MessageListener {
    /**
     * What of the one-second tick message that handleMessage acts on.
     */
    private static final int MSG_PROGRESS = 1;
    // the SDK plays the video itself, so every report is sent
    private static final boolean RENDER = false;

    /**
     * The current ad's video part; it stays null only when onCreate finished early, and onDestroy
     * relies on that.
     */
    private VideoBean video;
    private FrameLayout root;
    private VideoView videoView;
    private CloseView closeView;
    /**
     * Delivers its messages to this activity's handleMessage; it is created only after the ad
     * check passes.
     */
    private HandlerUtils.WeakHandler handler;
    /**
     * Ticks counted since playback started; the first tick reports 0, and each tick adds one after
     * reporting.
     */
    private int playedSeconds;
    /**
     * Set by the first onPrepared, so the start reports and the tick are sent only once.
     */
    private boolean prepared;
    /**
     * Set once by endVideo. It stops the ticks, makes the close button finish the screen, and
     * keeps onPrepared from restarting playback.
     */
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkInitializer.init(this);
        AdVideoResponse ad = RewardVideoManager.getCurrentAd();
        // With no current video ad, the screen finishes before any view or handler exists.
        if (ad == null || ad.getVideoAd() == null) {
            finish();
            return;
        }
        video = ad.getVideoAd();
        // Must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new HandlerUtils.WeakHandler(this);

        root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // the surface comes back after a click-through: play on, but report and count once
                if (ended) {
                    return;
                }
                videoView.start();
                if (prepared) {
                    return;
                }
                prepared = true;
                // Sent in this order, each once: video started, view created, impression.
                RewardVideoManager.notifyVideoStarted(RENDER);
                RewardVideoManager.reportCreateView(RENDER);
                RewardVideoManager.reportImpression(RENDER);
                // The first tick runs at once and reports 0 seconds.
                handler.sendEmptyMessage(MSG_PROGRESS);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                endVideo(true);
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });

        ActionButton actionButton = new ActionButton(this);
        actionButton.setText(video.getAdCallToAction());
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
        root.addView(actionButton, new FrameLayout.LayoutParams(DisplayUtils.dpToPx(160, this),
                DisplayUtils.dpToPx(44, this), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // skips the video once its skip offset is played (where the ad allows it), closes the
        // screen after it
        closeView = new CloseView(this);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ended) {
                    finish();
                } else {
                    // The skip is reported before endVideo(false), which then gives no reward.
                    RewardVideoManager.reportSkip(RENDER);
                    videoView.stopPlayback();
                    endVideo(false);
                }
            }
        });
        int closeSize = DisplayUtils.dpToPx(48, this);
        root.addView(closeView, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
        // Hidden until the skip offset is reached or the video ends.
        closeView.setVisibility(View.GONE);

        setContentView(root);
        // Setting the path starts preparation, which leads to onPrepared and playback.
        videoView.setVideoPath(VideoInfo.getInstance().getValue(video.getVideoFileUrl()));
    }

    @Override
    public void handleMessage(Message msg) {
        // A tick already queued when ended was set stops here and is not rescheduled.
        if (msg.what == MSG_PROGRESS && !ended) {
            // With a skip offset of 5, the close button appears at the tick where playedSeconds is
            // 5, about five seconds in. For a video that cannot be skipped, the button appears
            // only from endVideo.
            if (video.isSkippable() && playedSeconds >= skipOffset()) {
                closeView.setVisibility(View.VISIBLE);
            }
            RewardVideoManager.reportProgress(playedSeconds, RENDER);
            playedSeconds++;
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
        }
    }

    private int skipOffset() {
        // Without VAST data the offset is 0, so a skippable video shows its close button at the
        // first tick.
        return video.getVast() != null ? video.getVast().getSkipOffset() : 0;
    }

    private void click() {
        RewardVideoManager.trackPlayStart();
        RewardVideoManager.reportClick(RENDER);
    }

    /**
     * Reports the play time, gives the reward when the video was watched to its end, and shows
     * the end card.
     */
    private void endVideo(boolean completed) {
        if (ended) {
            return;
        }
        ended = true;
        handler.removeMessages(MSG_PROGRESS);
        // A duration compared against the counted seconds below and reported as the full play
        // time.
        int total = Tracker.videoDuration(video);
        // a video that ends before the tick of its duration still reports its completion
        if (completed && playedSeconds <= total) {
            RewardVideoManager.reportProgress(total, RENDER);
        }
        // A completed video counts its whole duration as watched; a skip counts the ticks so far.
        RewardVideoManager.reportPlayTime(total, completed ? total : playedSeconds, RENDER);
        if (completed) {
            RewardVideoManager.reportReward(video.getRewardType(), video.getRewardAmount());
        }
        // From here on the close button finishes the screen instead of skipping.
        closeView.setVisibility(View.VISIBLE);
        showEndCard();
    }

    private void showEndCard() {
        // The template is stored under the ad's video URL. When it is empty there is no end card,
        // and the close button stays available.
        String template = VideoInfo.getInstance().getValue(video.getVideoUrl());
        if (TextUtils.isEmpty(template)) {
            return;
        }
        WebView endCard = new WebView(this);
        endCard.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Links that use the SDK's action scheme are handled here and never loaded: the
                // click host reports a click, the close host finishes, and any other host is
                // ignored. Other schemes load in the web view.
                if (VideoInfo.VideoKey.VIDEO_ACTION_SCHEME.getKey().equals(uri.getScheme())) {
                    if (VideoInfo.VideoKey.VIDEO_ACTION_CLICK.getKey().equals(uri.getHost())) {
                        click();
                    } else if (VideoInfo.VideoKey.VIDEO_ACTION_CLOSE.getKey().equals(uri.getHost())) {
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });
        // Index 1 puts the card above the video (index 0) but below the action button and close
        // button, so both stay usable.
        root.addView(endCard, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        endCard.loadDataWithBaseURL(null, template, "text/html", "UTF-8", null);
    }

    @Override
    protected void onDestroy() {
        // When video is null the handler was never created, so this guard also avoids using it.
        // onClose runs on every way out: back key, close button or the end card's close link.
        if (video != null) {
            handler.removeCallbacksAndMessages(null);
            RewardVideoManager.onClose();
        }
        super.onDestroy();
    }
}
