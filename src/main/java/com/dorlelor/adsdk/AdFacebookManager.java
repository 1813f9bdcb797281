/*
 * Loads a Facebook Audience Network banner, interstitial or native ad for the type named by the
 * owning AdManager, and requests a primary and a backup placement together. Each request's
 * listener records its outcome in its own LoadState and posts a message to a Handler. The handler
 * settles the result: it takes the primary if it loaded, or the backup once the primary has
 * failed, or it reports an error when both fail. It then sets a per-type flag so later messages
 * for that load are ignored. The show and bind methods also prefer the primary, fall back to the
 * backup, and send impression reports through ReportUtils.
 */
package com.dorlelor.adsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.dorlelor.adsdk.config.FacebookConfig;
import com.dorlelor.adsdk.listener.BaseListener;
import com.dorlelor.adsdk.model.Ad;
import com.dorlelor.adsdk.network.FbAdActionReportUrlBuilder;
import com.dorlelor.adsdk.report.ReportUtils;
import com.dorlelor.adsdk.utils.LogUtils;

import java.lang.ref.WeakReference;

public class AdFacebookManager {
    private static String logTag = LogUtils.makeLogTag(AdFacebookManager.class);

    private Context context; // App context#

    /**
     * MessageHandler calls the no-argument Handler constructor, so it binds to the Looper of the
     * thread that creates this manager, and every load result is handled on that thread.
     */
    private Handler handler = new MessageHandler(this);
    private AdManager adManager;
    private String placementId;
    private String backupPlacementId;
    /**
     * planId and unitId are passed unchanged into every impression and click tracking URL this
     * class builds.
     */
    private int planId;
    private int unitId;
    private String facebookId;

    /**
     * When true, the interstitial type loads native ads into the native slots, so its results
     * arrive through the handler's native case.
     */
    private boolean usePsui;

    /**
     * Each slot has its own LoadState, and its listener receives that object, so primary and
     * backup outcomes are tracked separately.
     */
    private LoadState bannerState = new LoadState();
    /**
     * Becomes true once the handler has settled the banner result, whether that is a load or a
     * double failure; loadAd resets it to false.
     */
    private boolean bannerLoaded;

    private LoadState backupBannerState = new LoadState();

    private LoadState interstitialState = new LoadState();
    private boolean interstitialLoaded;

    private LoadState backupInterstitialState = new LoadState();

    private LoadState nativeState = new LoadState();
    private boolean nativeLoaded;

    private LoadState backupNativeState = new LoadState();

    BaseListener listener;
    private AdView bannerView;
    private AdView backupBannerView;
    private InterstitialAd interstitialAd;
    private InterstitialAd backupInterstitialAd;
    private NativeAd nativeAd;
    private NativeAd backupNativeAd;

    /**
     * The constructor only stores its arguments; nothing is requested until loadAd runs.
     */
    AdFacebookManager(Context context, AdManager adManager,
                      String placementId, String backupPlacementId,
                      int planId, int unitId, boolean usePsui) {
        this.adManager = adManager;
        this.context = context;
        this.placementId = placementId;
        this.backupPlacementId = backupPlacementId;
        this.planId = planId;
        this.unitId = unitId;
        this.usePsui = usePsui;
    }


    /**
     * Message 0 is read by the handler's banner case; an empty error means success, and a null id
     * means the placement id was missing.
     */
    private void sendBannerMessage(String id, String error) {
        Message msg = Message.obtain();
        msg.what = 0;
        Bundle data = new Bundle();
        data.putString("facebook_id", id);
        data.putString("error", error);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Message 1 goes to the handler's interstitial case, with the same bundle keys as the banner
     * message.
     */
    private void sendInterstitialMessage(String id, String error) {
        Message msg = Message.obtain();
        msg.what = 1;
        Bundle data = new Bundle();
        data.putString("facebook_id", id);
        data.putString("error", error);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * The wrapped Ad goes in msg.obj, but the handler builds its own Ad from the manager's fields
     * and does not read obj.
     */
    private void sendNativeMessage(String id, String error, Ad ad) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = ad;
        Bundle data = new Bundle();
        data.putString("facebook_id", id);
        data.putString("error", error);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Old ads are destroyed and pending messages dropped first. The LoadState values are not reset
     * here, because resetLoadStates does that separately.
     */
    final void loadAd() {
        destroyAllAds();
        switch (adManager.mAdsType) {
            case "banner":
                bannerLoaded = false;
                String defaultBannerId = FacebookConfig.getBannerId(context);
                // An empty or null placementId falls back to the banner id from FacebookConfig; a
                // non-empty one is used as given.
                String fbPlacementId = TextUtils.isEmpty(placementId) ? defaultBannerId : placementId;
                if (!TextUtils.isEmpty(fbPlacementId)) {
                    bannerView = new AdView(context, fbPlacementId, AdSize.BANNER_320_50);
                    bannerView.setAdListener(new BannerAdListener(fbPlacementId, bannerView, bannerState));
                    bannerView.loadAd();
                } else {
                    // A missing id fails at once. If both ids are missing, both states are already
                    // FAILED when the first message is handled, so one error is reported and the
                    // second message is dropped.
                    bannerState.status = LoadState.LOAD_STATE_FAILED;
                    sendBannerMessage(null, "your facebook placement id is invalid");
                }
                // The backup also falls back to the default banner id, so when both ids are empty
                // the same default placement is requested twice.
                String defaultBackupBannerId = FacebookConfig.getBannerId(context);
                String backupFbPlacementId = TextUtils.isEmpty(backupPlacementId) ? defaultBackupBannerId : backupPlacementId;
                if (!TextUtils.isEmpty(backupFbPlacementId)) {
                    backupBannerView = new AdView(context, backupFbPlacementId, AdSize.BANNER_320_50);
                    backupBannerView.setAdListener(new BannerAdListener(backupFbPlacementId, backupBannerView, backupBannerState));
                    backupBannerView.loadAd();
                } else {
                    backupBannerState.status = LoadState.LOAD_STATE_FAILED;
                    sendBannerMessage(null, "your facebook placement id is invalid");
                }
                LogUtils.d(logTag, "loadFacebook banner");
                break;
            case "interstitial":
                if (!usePsui) {
                    interstitialLoaded = false;
                    // The interstitial ids resolve through the native helpers, so an empty
                    // placement id falls back to the FacebookConfig native id.
                    String interstitialId = resolveNativePlacementId();
                    if (!TextUtils.isEmpty(interstitialId)) {
                        interstitialAd = new InterstitialAd(context, interstitialId);
                        interstitialAd.setAdListener(new FbInterstitialAdListener(interstitialId, interstitialAd, interstitialState));
                        interstitialAd.loadAd();
                    } else {
                        interstitialState.status = LoadState.LOAD_STATE_FAILED;
                        sendInterstitialMessage(null, "your facebook placement id is invalid");
                    }
                    String backupInterstitialId = resolveBackupNativePlacementId();
                    if (!TextUtils.isEmpty(backupInterstitialId)) {
                        backupInterstitialAd = new InterstitialAd(context, backupInterstitialId);
                        backupInterstitialAd.setAdListener(new FbInterstitialAdListener(backupInterstitialId, backupInterstitialAd, backupInterstitialState));
                        backupInterstitialAd.loadAd();
                    } else {
                        backupInterstitialState.status = LoadState.LOAD_STATE_FAILED;
                        sendInterstitialMessage(null, "your facebook placement id is invalid");
                    }
                    LogUtils.d(logTag, "loadFacebook loadFbInterstitial");
                } else {
                    loadNative();
                    LogUtils.d(logTag, "show use psui");
                }
                break;
            case "native":
                loadNative();
                break;
            default:
                break;
        }
    }

    /**
     * The primary and backup native ads are requested together. The handler settles which one
     * wins, from the two states, when the results come in.
     */
    private void loadNative() {
        nativeLoaded = false;
        String nativeId = resolveNativePlacementId();
        if (!TextUtils.isEmpty(nativeId)) {
            nativeAd = new NativeAd(context, nativeId);
            nativeAd.setAdListener(new NativeAdListener(nativeId, nativeAd, nativeState));
            nativeAd.loadAd();
        } else {
            nativeState.status = LoadState.LOAD_STATE_FAILED;
            sendNativeMessage(null, "your facebook placement id is invalid", null);
        }
        String backupNativeId = resolveBackupNativePlacementId();
        if (!TextUtils.isEmpty(backupNativeId)) {
            backupNativeAd = new NativeAd(context, backupNativeId);
            backupNativeAd.setAdListener(new NativeAdListener(backupNativeId, backupNativeAd, backupNativeState));
            backupNativeAd.loadAd();
        } else {
            backupNativeState.status = LoadState.LOAD_STATE_FAILED;
            sendNativeMessage(null, "your facebook placement id is invalid", null);
        }
        LogUtils.d(logTag, "loadFbNative ");
    }

    /**
     * Returns placementId unless it is empty, and the FacebookConfig native id otherwise; the
     * result can still be empty, and callers check for that.
     */
    private String resolveNativePlacementId() {
        String defaultNativeId = FacebookConfig.getNativeId(context);
        return TextUtils.isEmpty(placementId) ? defaultNativeId : placementId;
    }

    /**
     * Same as resolveNativePlacementId, but for backupPlacementId.
     */
    private String resolveBackupNativePlacementId() {
        String defaultNativeId = FacebookConfig.getNativeId(context);
        return TextUtils.isEmpty(backupPlacementId) ? defaultNativeId : backupPlacementId;
    }

    /**
     * Prefers the primary view and uses the backup only when the primary has not loaded. Each
     * successful call sends an impression report, so two calls report twice; it returns null when
     * neither view has loaded.
     */
    final View getBannerView() {
        if (bannerState.isLoaded() && bannerView != null) {
            ReportUtils.reprotFbAdsAction(FbAdActionReportUrlBuilder
                    .getTrackUrl("http://api.adserver.example/v3/event/impression", context,
                            1, planId,
                            unitId, bannerView.getPlacementId()), context);
            return bannerView;
        } else if (backupBannerState.isLoaded() && backupBannerView != null) {
            ReportUtils.reprotFbAdsAction(FbAdActionReportUrlBuilder
                    .getTrackUrl("http://api.adserver.example/v3/event/impression", context,
                            1, planId,
                            unitId, backupBannerView.getPlacementId()), context);
            return backupBannerView;
        }
        return null;
    }

    /**
     * No impression is reported here; FbInterstitialAdListener reports it when the ad is
     * displayed. Returns false when neither interstitial has loaded.
     */
    final boolean showInterstitial() {
        if (interstitialState.isLoaded() && interstitialAd != null) {
            interstitialAd.show();
            return true;
        } else if (backupInterstitialState.isLoaded() && backupInterstitialAd != null) {
            backupInterstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Reports the impression before registering the view. Returns false, and reports nothing, when
     * neither native slot has loaded.
     */
    final boolean registerNativeView(View view) {
        if (nativeState.isLoaded()) {
            ReportUtils.reprotFbAdsAction(FbAdActionReportUrlBuilder
                    .getTrackUrl("http://api.adserver.example/v3/event/impression", context,
                            1, planId,
                            unitId, nativeAd.getPlacementId()), context);
            nativeAd.registerViewForInteraction(view);
            return true;
        } else if (backupNativeState.isLoaded()) {
            ReportUtils.reprotFbAdsAction(FbAdActionReportUrlBuilder
                    .getTrackUrl("http://api.adserver.example/v3/event/impression", context,
                            1, planId,
                            unitId, backupNativeAd.getPlacementId()), context);
            backupNativeAd.registerViewForInteraction(view);
            return true;
        }
        return false;
    }

    /**
     * Registers the view first and then reports. If the primary state is loaded but nativeAd is
     * null, nothing happens and the backup is not tried.
     */
    final void bindNativeView(View viewGroup) {
        if (nativeState.isLoaded()) {
            if (nativeAd != null) {
                nativeAd.registerViewForInteraction(viewGroup);
                ReportUtils.reprotFbAdsAction(FbAdActionReportUrlBuilder
                                .getTrackUrl("http://api.adserver.example/v3/event/impression", context,
                                        1, planId,
                                        unitId, nativeAd.getPlacementId()),
                        context);
            }
        } else if (backupNativeState.isLoaded() && backupNativeAd != null) {
            backupNativeAd.registerViewForInteraction(viewGroup);
            ReportUtils.reprotFbAdsAction(FbAdActionReportUrlBuilder
                            .getTrackUrl("http://api.adserver.example/v3/event/impression", context,
                                    1, planId,
                                    unitId, backupNativeAd.getPlacementId()),
                    context);
        }
    }

    /**
     * Returns true after unregistering from whichever slot has loaded, with the primary checked
     * first.
     */
    final boolean unregisterNativeView() {
        if (nativeState.isLoaded()) {
            nativeAd.unregisterView();
            return true;
        } else if (backupNativeState.isLoaded()) {
            backupNativeAd.unregisterView();
            return true;
        }
        return false;
    }

    /*************************
     * Destory Ads
     ***************************/

    private void destroyBannerView() {
        // Each destroy helper nulls its field after destroying it, so calling it again is a no-op,
        // and the getters' null checks see the slot as empty.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    private void destroyBackupBannerView() {
        if (backupBannerView != null) {
            backupBannerView.destroy();
            backupBannerView = null;
        }
    }

    private void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    private void destroyBackupNativeAd() {
        if (backupNativeAd != null) {
            backupNativeAd.destroy();
            backupNativeAd = null;
        }
    }

    /**
     * Destroys only the primary interstitial; the backup has its own helper.
     */
    private void destroyInterstitialAdAgain() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    private void destroyBackupInterstitialAd() {
        if (backupInterstitialAd != null) {
            backupInterstitialAd.destroy();
            backupInterstitialAd = null;
        }
    }

    /**
     * 重置广告的加载状态
     */
    final void resetLoadStates() {
        // Returns every slot to pending. The Loaded flags and the ad objects are left as they are.
        bannerState.status = LoadState.LOAD_STATE_INIT;
        backupBannerState.status = LoadState.LOAD_STATE_INIT;
        interstitialState.status = LoadState.LOAD_STATE_INIT;
        backupInterstitialState.status = LoadState.LOAD_STATE_INIT;
        nativeState.status = LoadState.LOAD_STATE_INIT;
        backupNativeState.status = LoadState.LOAD_STATE_INIT;
    }

    /**
     * destory all ads
     */
    final void destroyAllAds() {
        // Tears down every slot whatever the current ad type, so a change of type between loads
        // leaves nothing behind.
        destroyBannerView();
        destroyBackupBannerView();
        destroyInterstitialAdAgain();
        destroyBackupInterstitialAd();
        destroyNativeAd();
        destroyBackupNativeAd();
        // Passing null removes every pending message and callback, so load results posted before
        // this call never reach the listener.
        handler.removeCallbacksAndMessages(null);
    }
    /** FB Listener **/

    /**
     * FaceBook Banner Listener
     **/
    private final class BannerAdListener implements AdListener {
        /**
         * Each listener keeps its own placement id, view and state, so one class serves both the
         * primary and the backup banner.
         */
        private LoadState state;
        private String placementId;
        private AdView bannerView;

        public BannerAdListener(String id, AdView bannerView, LoadState state) {
            placementId = id;
            this.bannerView = bannerView;
            this.state = state;
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, AdError error) {
            // The state is set before the message is posted, so the handler, which decides from
            // the states alone, already sees this failure.
            state.status = LoadState.LOAD_STATE_FAILED;
            sendBannerMessage(placementId, error.getErrorMessage());
            LogUtils.d(logTag, "load facebook error");
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            // The empty error string marks success; the handler reads the states rather than the
            // error to decide.
            state.status = LoadState.LOAD_STATE_LOADED;
            sendBannerMessage(placementId, "");
            LogUtils.d(logTag, "load facebook onAdLoaded");
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            // A click is reported and forwarded only when a listener is set; the tracking URL uses
            // this listener's placement id, not the manager's.
            if (bannerView != null && listener != null) {
                ReportUtils.reprotFbAdsAction(FbAdActionReportUrlBuilder
                        .getTrackUrl("http://api.adserver.example/v3/event/click", context,
                                1, planId,
                                unitId, placementId), context);

                listener.onAdOpened();
            }

        }
    }

    /**
     * FaceBook Native Listener
     **/
    private final class NativeAdListener implements AdListener {
        private LoadState state;
        private String placementId;
        private NativeAd nativeAd;

        public NativeAdListener(String placementId, NativeAd nativeAd, LoadState state) {
            this.placementId = placementId;
            this.nativeAd = nativeAd;
            this.state = state;
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, AdError adError) {
            // The failure is recorded before posting, so a waiting handler can now pick the backup
            // or report both failures.
            state.status = LoadState.LOAD_STATE_FAILED;
            // The failed ad is still wrapped and posted; the handler takes the winning ad from its
            // own fields.
            Ad adModel = new Ad((NativeAd) ad);
            sendNativeMessage(placementId, adError.getErrorMessage(), adModel);
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            // The state is set first, so even a message from the backup slot lets the handler see
            // the primary as loaded.
            state.status = LoadState.LOAD_STATE_LOADED;
            Ad adModel = new Ad((NativeAd) ad);
            sendNativeMessage(placementId, "", adModel);
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            // Clicks are reported with this listener's placement id, so primary and backup clicks
            // can be told apart.
            if (nativeAd != null && listener != null) {
                ReportUtils.reprotFbAdsAction(FbAdActionReportUrlBuilder
                        .getTrackUrl("http://api.adserver.example/v3/event/click", context,
                                1, planId,
                                unitId, placementId), context);

                listener.onAdOpened();
            }
        }

    }

    /**
     * FaceBook Interstitial Listener
     **/
    private final class FbInterstitialAdListener implements InterstitialAdListener {

        /**
         * Holds the placement id, ad and state for one interstitial slot, so primary and backup
         * share this class.
         */
        private LoadState state;
        private String placementId;
        private InterstitialAd interstitialAd;

        public FbInterstitialAdListener(String placementId, InterstitialAd interstitialAd, LoadState state) {
            this.placementId = placementId;
            this.interstitialAd = interstitialAd;
            this.state = state;
        }

        @Override
        public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            // The impression is reported on display rather than in showInterstitial, once for each
            // time the ad is shown.
            ReportUtils.reprotFbAdsAction(FbAdActionReportUrlBuilder
                            .getTrackUrl("http://api.adserver.example/v3/event/impression", context,
                                    1, planId,
                                    unitId, placementId),
                    context);
        }

        @Override
        public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
            // ignore
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, AdError error) {
            // The failure goes into this slot's state before the handler compares the two
            // interstitial states.
            state.status = LoadState.LOAD_STATE_FAILED;
            sendInterstitialMessage(placementId, error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            // Marks this slot loaded; the handler then prefers the primary if its state is loaded.
            state.status = LoadState.LOAD_STATE_LOADED;
            sendInterstitialMessage(placementId, "");
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            // The click is forwarded as onAdOpened only while a listener is attached.
            if (interstitialAd != null && listener != null) {
                ReportUtils.reprotFbAdsAction(FbAdActionReportUrlBuilder
                        .getTrackUrl("http://api.adserver.example/v3/event/click", context,
                                1, planId,
                                unitId, placementId), context);
                listener.onAdOpened();
            }
        }
    }

    /**
     * status is written from listener callbacks and the load paths and read in the handler: 0
     * means pending, 1 means loaded and -1 means failed.
     */
    static final class LoadState {
        public static final int LOAD_STATE_INIT = 0;
        public static final int LOAD_STATE_LOADED = 1;
        public static final int LOAD_STATE_FAILED = -1;

        /**
         * Written by the listeners and load paths and read by the handler, all on the threads
         * those callbacks run on.
         */
        public int status = LOAD_STATE_INIT;

        /**
         * INIT counts as neither loaded nor failed, which is what makes the handler wait for the
         * primary's outcome.
         */
        public final boolean isLoaded() {
            return status == LOAD_STATE_LOADED;
        }

        public final boolean isFailed() {
            return status == LOAD_STATE_FAILED;
        }
    }

    /**
     * The WeakReference means a queued message does not keep the manager reachable; a message
     * arriving after collection is ignored.
     */
    private static final class MessageHandler extends Handler {
        private final WeakReference<AdFacebookManager> managerRef;

        public MessageHandler(AdFacebookManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        public final void handleMessage(Message msg) {
            AdFacebookManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            // Without a listener the message is dropped and the Loaded flag stays false, so a
            // later message can still deliver the result.
            if (msg == null || manager.listener == null) {
                return;
            }
            Bundle bundle = msg.getData();
            String facebookId = bundle.getString("facebook_id");
            String error = bundle.getString("error");
            // facebookId keeps the last non-empty placement id that reported back. Impression
            // tracking URLs name the placement of the view or ad that is shown instead.
            if (!TextUtils.isEmpty(facebookId)) {
                manager.facebookId = facebookId;
            }
            // The cases do not cover every state pair. For example, with the primary pending and
            // the backup loaded, no branch matches, so the result waits for the primary's own
            // message.
            switch (msg.what) {
                case 0:
                    if (manager.bannerLoaded) {
                        return;
                    }
                    // The primary wins whenever it has loaded, and the backup is destroyed so only
                    // one ad stays alive.
                    if (manager.bannerState.isLoaded()) {
                        manager.adManager.mLoadType = "loading";
                        manager.destroyBackupBannerView();
                        manager.listener.onAdLoaded(manager.adManager, null);
                        manager.bannerLoaded = true;
                    } else if (manager.bannerState.isFailed() && manager.backupBannerState.isLoaded()) {
                        manager.adManager.mLoadType = "loading";
                        manager.destroyBannerView();
                        manager.listener.onAdLoaded(manager.adManager, null);
                        manager.bannerLoaded = true;
                    } else if (manager.bannerState.isFailed() && manager.backupBannerState.isFailed()) {
                        manager.destroyBannerView();
                        manager.destroyBackupBannerView();
                        manager.adManager.handleLoadError(error);
                        // the second failure message reports nothing more
                        manager.bannerLoaded = true;
                    }
                    break;
                case 1:
                    if (manager.interstitialLoaded) {
                        return;
                    }
                    // The native slots are destroyed too, as in the other branches of this case,
                    // in addition to the losing interstitial.
                    if (manager.interstitialState.isLoaded()) {
                        manager.adManager.mLoadType = "loading";
                        manager.destroyBackupInterstitialAd();
                        manager.destroyBackupNativeAd();
                        manager.listener.onAdLoaded(manager.adManager, null);
                        manager.interstitialLoaded = true;
                    } else if (manager.interstitialState.isFailed() && manager.backupInterstitialState.isLoaded()) {
                        manager.adManager.mLoadType = "loading";
                        manager.destroyInterstitialAdAgain();
                        manager.destroyNativeAd();
                        manager.listener.onAdLoaded(manager.adManager, null);
                        manager.interstitialLoaded = true;
                    } else if (manager.interstitialState.isFailed() && manager.backupInterstitialState.isFailed()) {
                        manager.destroyInterstitialAdAgain();
                        manager.destroyBackupInterstitialAd();
                        manager.destroyNativeAd();
                        manager.destroyBackupNativeAd();
                        manager.adManager.handleLoadError(error);
                        manager.interstitialLoaded = true;
                    }
                    break;
                case 2:
                    if (manager.nativeLoaded) {
                        return;
                    }
                    // The winning Ad is stored on the AdManager before the listener is told, so
                    // the listener can read it from adManager.
                    if (manager.nativeState.isLoaded()) {
                        manager.adManager.mLoadType = "loading";
                        manager.destroyBackupNativeAd();
                        // The message may come from the backup slot, so the primary ad is taken
                        // from the manager, not from msg.obj.
                        Ad nativeAd = manager.nativeAd == null ? null : new Ad(manager.nativeAd);
                        if (nativeAd != null) {
                            manager.adManager.setAd(nativeAd);
                        }
                        manager.listener.onAdLoaded(manager.adManager, nativeAd);
                        manager.nativeLoaded = true;
                    } else if (manager.nativeState.isFailed() && manager.backupNativeState.isLoaded()) {
                        manager.adManager.mLoadType = "loading";
                        manager.destroyNativeAd();
                        // the message may be the failed primary's, so the backup ad is taken here
                        Ad nativeAd = manager.backupNativeAd == null ? null : new Ad(manager.backupNativeAd);
                        if (nativeAd != null) {
                            manager.adManager.setAd(nativeAd);
                        }
                        manager.listener.onAdLoaded(manager.adManager, nativeAd);
                        manager.nativeLoaded = true;
                    } else if (manager.nativeState.isFailed() && manager.backupNativeState.isFailed()) {
                        manager.destroyNativeAd();
                        manager.destroyBackupNativeAd();
                        manager.adManager.handleLoadError(error);
                        manager.nativeLoaded = true;
                    }
                    break;
            }
        }
    }
}
