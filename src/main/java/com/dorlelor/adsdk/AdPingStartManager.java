/*
 * Fetches a list of ads over HTTP through a Volley queue, picks one to show, and renders it in one
 * of three ways: as a banner view, as a full-screen interstitial window, or by binding clicks onto
 * a view the caller supplies. loadAd empties the list and queues a GET request. The response
 * listener parses the "apps" array into Ad objects and sets currentIndex and mCurrentAd to the
 * first ad whose package is not yet in the stored showed-packages string. getBannerView,
 * drawInterstitial and bindClickListeners read that shared state, so they give nothing useful
 * before onAdLoaded has fired. Rendering posts an impression and records the package as shown, and
 * clicks are reported as onAdClicked followed by onAdOpened.
 */
package com.dorlelor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlelor.adsdk.config.PingStartConfig;
import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;
import com.dorlelor.adsdk.listener.BaseListener;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.model.Ad;
import com.dorlelor.adsdk.network.AdRequest;
import com.dorlelor.adsdk.network.PSUrlBuilder;
import com.dorlelor.adsdk.utils.ExceptionUtils;
import com.dorlelor.adsdk.utils.ListUtils;
import com.dorlelor.adsdk.utils.LogUtils;
import com.dorlelor.adsdk.utils.PackageUtils;
import com.dorlelor.adsdk.utils.UiUtils;
import com.dorlelor.adsdk.utils.ViewUtils;
import com.dorlelor.adsdk.utils.VolleyUtil;
import com.dorlelor.adsdk.utils.WindowUtils;
import com.dorlelor.adsdk.view.CloseView;
import com.dorlelor.adsdk.view.OpenView;
import com.dorlelor.adsdk.view.WaitingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager  for pingstart
 */
public class AdPingStartManager {
    /**
     * Log tag made once by LogUtils.makeLogTag and passed to every log and exception-handler call
     * in this class.
     */
    static String logTag = LogUtils.makeLogTag(AdPingStartManager.class);

    /**
     * Set by setListener. If it is still null when a non-empty response arrives, the call to
     * onAdLoaded throws, and the outer catch in onResponse reports that through
     * adManager.handleLoadError.
     */
    BaseListener mCallBack;

    /**
     * Position in ads of the ad being shown. onResponse sets it to the first ad not yet shown, or
     * to 0 after clearing the history. The banner and bound-view click handlers look the ad up
     * again through this index each time they run.
     */
    int currentIndex;

    /**
     * The ad handed to onAdLoaded. drawInterstitial and its click handler render from this field
     * rather than looking up ads by currentIndex.
     */
    Ad mCurrentAd;

    /**
     * Application context, used to build every view, reach resources, and read or write the
     * showed-packages store.
     */
    Context appContext;
    /**
     * Set only when the constructor receives an Activity. drawInterstitial needs it to add its
     * window and reports an error when it is null.
     */
    private Context activityContext;


    /**
     * Ads from the latest response, minus those filtered out in onResponse. loadAd replaces it
     * with an empty list before each request, so results never pile up across loads.
     */
    ArrayList<Ad> ads;
    /**
     * Views collected by bindClickListeners. clearAdViews later strips their listeners and
     * content.
     */
    private ArrayList<View> adViews;

    /**
     * Owning manager. It receives load errors, has mLoadType set on success, and supplies
     * facebookManager to drawInterstitial.
     */
    AdManager adManager;
    /**
     * Cached banner. getBannerView returns it until releaseBanner drops it, so content changes
     * only after a release.
     */
    private RelativeLayout bannerLayout;
    /**
     * Root of the most recent interstitial. Each drawInterstitial call replaces it, and its close
     * handler removes it from the window.
     */
    private RelativeLayout interstitialLayout;
    /**
     * Category and slot are passed to PSUrlBuilder to build the request URL on every load.
     */
    private int adCategory;
    private int adSlot;

    /**
     * response listener
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        // Runs on a successful HTTP reply. The order is parse, filter, pick the first unshown ad,
        // then notify the listener. Every failure path ends in adManager.handleLoadError, so the
        // caller gets either onAdLoaded or an error, never both from one reply.
        @Override
        public void onResponse(String response) {

            // Returns early only when the body is empty and no listener is set. An empty body with
            // a listener makes the JSONObject constructor throw, which the inner catch logs; the
            // empty-list check then reports "the ad is empty".
            if (TextUtils.isEmpty(response) && mCallBack == null) {
                LogUtils.d(logTag, " null response or mCallBack ");
                return;
            }
            try {
                // The inner catch means a JSON error part way through the array keeps the ads
                // parsed so far. Processing then continues with them, and only a list that ends up
                // empty is treated as a failure.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray list = jsonObject.getJSONArray("apps");
                    if (list != null && list.length() != 0) {
                        for (int i = 0, size = list.length(); i < size; i++) {
                            JSONObject jsonObj = list.getJSONObject(i);
                            Ad ad = new Ad(jsonObj, appContext);
                            // Ads for which PackageUtils.isApkInstalled returns true are skipped,
                            // so they can never become the current ad.
                            if (!PackageUtils.isApkInstalled(appContext, ad.getPackageName())) {
                                ads.add(ad);
                            }
                        }
                    } else {
                        LogUtils.d(logTag, "ad null");
                    }
                } catch (JSONException e) {
                    ExceptionHandlerFactory.createExceptionHandler().handleException(e, logTag);
                }
                // Covers a missing or empty "apps" array, a parse failure before any ad, and every
                // ad being filtered out.
                if (ListUtils.isListNullOrEmpty(ads)) {
                    String isEmptyMsg = "Load ad error, the ad is empty";
                    adManager.handleLoadError(isEmptyMsg);
                    LogUtils.i(logTag, isEmptyMsg);
                    return;
                }
                // The stored value is split on '#' into the list of packages already shown.
                // Example: a stored "a#b" with ads for packages a, b, c picks index 2.
                String showedAppPkgs = PingStartConfig.getShowedAppPkgs(appContext);
                int index = -1;
                List<String> tmpList = Arrays.asList(showedAppPkgs.split("#"));
                for (int i = 0, size = ads.size(); i < size; i++) {
                    Ad ad = ads.get(i);
                    if (!tmpList.contains(ad.getPackageName())) {
                        index = i;
                        break;
                    }
                }
                // When every remaining ad has been shown, index stays -1. The history is then
                // cleared and the first ad is taken, so the rotation starts again from the top.
                currentIndex = index;
                if (currentIndex == -1) {
                    PingStartConfig.emptyData(appContext);
                    currentIndex = 0;
                }
                mCurrentAd = ListUtils.getIndexOfItem(ads, currentIndex);
                // The listener is called before mLoadType is set to "loading". If the callback
                // throws, the outer catch turns it into a load error.
                mCallBack.onAdLoaded(adManager, mCurrentAd);
                adManager.mLoadType = "loading";
                LogUtils.i(logTag, "Load ps data success");

            } catch (Exception e) {
                adManager.handleLoadError("load ad error: " + ExceptionUtils.getErrorMessage(e));
                ExceptionHandlerFactory.createExceptionHandler().handleException(e, logTag);
            }
        }
    };


    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network or HTTP failure leaves ads empty and passes the error message on to
            // handleLoadError.
            String message = ExceptionUtils.getErrorMessage(error);
            adManager.handleLoadError(message);
            LogUtils.d(logTag, "weberror" + message);
        }
    };

    /**
     * constructor method
     *
     * @param context    context
     * @param adCategory category
     * @param adSlot     slot
     */
    AdPingStartManager(Context context, AdManager adManager, int adCategory, int adSlot) {
        super();
        // The application context is kept so that views and stores do not depend on the caller's
        // lifetime.
        this.appContext = context.getApplicationContext();
        this.adManager = adManager;
        this.adCategory = adCategory;
        this.adSlot = adSlot;
        // Only an Activity context is kept as activityContext. For any other context it stays
        // null, and drawInterstitial cannot show its window.
        if (context instanceof Activity) {
            WeakReference<Context> cotextWeakReference = new WeakReference<>(context);
            this.activityContext = cotextWeakReference.get();
        }
    }

    /**
     * setup listener
     *
     * @param listener callback
     */
    final void setListener(BaseListener listener) {
        this.mCallBack = listener;
    }

    /**
     * load ad from internet
     */
    final void loadAd() {
        // The cached banner is released first, so the next getBannerView after this load builds a
        // fresh layout instead of returning one showing the old ad.
        releaseBanner();
        PSUrlBuilder builder = new PSUrlBuilder(appContext, adCategory, adSlot);
        LogUtils.d(logTag, builder.buildUrlString());
        // The list is emptied before the request so a reply only ever holds ads from this load.
        this.ads = ListUtils.getEmptyArrayList(ads);
        AdRequest mRequest = new AdRequest(Request.Method.GET,
                (new PSUrlBuilder(appContext, adCategory, adSlot)).buildUrlString(),
                responseListener, errorListener);
        // The "data" tag lets the Volley queue cancel this request by tag.
        mRequest.setTag("data");
        VolleyUtil.getDateRequestQueue(appContext).add(mRequest);
        LogUtils.d(logTag, "loadPingStartAd");
    }

    /**
     * get banner view
     *
     * @return banner view
     */
    final View getBannerView() {
        // Fast path when a banner is cached. It posts another impression but does not record the
        // package as shown again, because that happened on the first build.
        Ad ad = ListUtils.getIndexOfItem(ads, currentIndex);
        if (bannerLayout != null && ad != null) {
            ad.postImpression();
            return bannerLayout;
        }
        // With no ads, the method skips building and returns null.
        if (!ListUtils.isListNullOrEmpty(ads)) {
            LogUtils.d(logTag, "drawBanner");
            bannerLayout = new RelativeLayout(appContext);
            ImageView adIconView = new ImageView(appContext);
            TextView adTitleView = new TextView(appContext);
            TextView adDescView = new TextView(appContext);
            TextView adHintView = new TextView(appContext);
            OpenView adOpenView = new OpenView(appContext);
            // Sizes throughout scale with half the screen density. For example, a getScreenDensity
            // of 3.0 gives a banner height of 110 * 1.5 = 165 px.
            int height =
                    (int) (110f * (UiUtils.getScreenDensity(appContext) / 2f));
            RelativeLayout.LayoutParams mrl = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, height);
            bannerLayout.setLayoutParams(mrl);
            bannerLayout.setBackgroundColor(appContext.getResources().getColor(android.R.color.white));
            RelativeLayout.LayoutParams openViewParam =
                    new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, height);
            openViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
            openViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adOpenView.setTextColor(appContext.getResources().getColor(android.R.color.white));
            adOpenView.setTextSize(18);
            adOpenView.setRoundRadius(0);
            // Ids 5 (open button) and 1 (icon) are the anchors for the RIGHT_OF and LEFT_OF rules
            // on the title and description below. Renumbering them would break those rules.
            adOpenView.setId(5);
            bannerLayout.addView(adOpenView, openViewParam);

            RelativeLayout.LayoutParams bannerIconParam = new RelativeLayout.LayoutParams
                    (height, height);
            bannerIconParam.leftMargin = (int) (3f * (UiUtils.getScreenDensity(appContext) / 2f));
            bannerIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
            adIconView.setId(1);
            bannerLayout.addView(adIconView, bannerIconParam);
            RelativeLayout.LayoutParams adHintParam =
                    new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adHintView.setTextSize(10);
            // A small "AD" label pinned to the bottom-left corner of the banner.
            adHintView.setText("AD");
            adHintView.setPadding(10, 0, 10, 0);
            adHintView.setBackgroundColor(0xb3444444);
            adHintView.setTextColor(appContext.getResources().getColor(17170451));
            adHintView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            adHintParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adHintParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bannerLayout.addView(adHintView, adHintParam);
            // Title and description share this width. Their RIGHT_OF and LEFT_OF rules also place
            // them between the icon and the open button.
            int mWidth =
                    (int) (400f * (UiUtils.getScreenDensity(appContext) / 2));
            RelativeLayout.LayoutParams adTitleParam =
                    new RelativeLayout.LayoutParams
                            (mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            adTitleParam.addRule(RelativeLayout.RIGHT_OF, 1);
            adTitleParam.addRule(RelativeLayout.LEFT_OF, 5);
            adTitleParam.leftMargin =
                    (int) (30f *
                            (UiUtils.getScreenDensity(appContext) / 2));
            adTitleParam.rightMargin =
                    (int) (10f *
                            (UiUtils.getScreenDensity(appContext) / 2));
            adTitleView.setSingleLine(true);
            adTitleView.setTextSize(18);
            adTitleView.setTextColor(appContext.getResources().getColor(android.R.color.black));
            adTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            adTitleView.setId(2);
            // TruncateAt.valueOf("END") resolves to TruncateAt.END, so the single-line title is
            // cut with an ellipsis at its end.
            adTitleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            bannerLayout.addView(adTitleView, adTitleParam);

            RelativeLayout.LayoutParams adDescParam =
                    new RelativeLayout.LayoutParams
                            (mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            adDescParam.addRule(RelativeLayout.RIGHT_OF, 1);
            // BELOW id 2 puts the two-line description under the title.
            adDescParam.addRule(RelativeLayout.BELOW, 2);
            adDescParam.addRule(RelativeLayout.LEFT_OF, 5);
            adDescParam.leftMargin =
                    (int) (30f *
                            (UiUtils.getScreenDensity(appContext) / 2));
            adDescParam.topMargin =
                    (int) (3f *
                            (UiUtils.getScreenDensity(appContext) / 2));
            adDescParam.rightMargin =
                    (int) (10f *
                            (UiUtils.getScreenDensity(appContext) / 2));
            adDescView.setLines(2);
            adDescView.setTextSize(11);
            adDescView.setTextColor(appContext.getResources().getColor(android.R.color.darker_gray));
            adDescView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            bannerLayout.addView(adDescView, adDescParam);
            // The ad is looked up again before filling the views. If the lookup gives null, the
            // banner is returned empty, with no impression and no click handler.
            Ad currentAd = ListUtils.getIndexOfItem(ads, currentIndex);
            if (currentAd != null) {
                currentAd.displayIcon(adIconView);
                adTitleView.setText(currentAd.getTitle());
                adDescView.setText(currentAd.getDescription());
                adOpenView.setText(currentAd.getAdCallToAction());
                // The handler looks the ad up at click time, so it follows whatever currentIndex
                // holds when the user taps.
                adOpenView.setOnClickListener(new OpenView.OnClickListener() {
                    @Override
                    public void onClick() {
                        Ad ad = ListUtils.getIndexOfItem(ads, currentIndex);
                        if (mCallBack != null && ad != null) {
                            mCallBack.onAdClicked();
                            // onAdOpened fires only when adsClick calls back through onClicked.
                            ad.adsClick(appContext, new AdManager.BaseClickListener() {
                                @Override
                                public void onClicked() {
                                    mCallBack.onAdOpened();
                                }
                            });
                        }
                    }
                });
                // The impression and the shown-package record are written only on a fresh build.
                // The record makes the next onResponse prefer a different package.
                currentAd.postImpression();
                PingStartConfig.setShowedAppPkgs(appContext, currentAd.getPackageName());
            }
            return bannerLayout;
        }
        return null;
    }

    /**
     * draw interstitial with screen orientation
     */
    final void drawInterstitial() {
        // A new layout is built on every call. The orientation branch decides which views go in
        // and where, then the close button and a waiting overlay are added on top. For an
        // orientation other than portrait or landscape, only those last two are added.
        LogUtils.d(logTag, "drawInterstitial");
        interstitialLayout = new RelativeLayout(appContext);
        interstitialLayout.setBackgroundColor(appContext.getResources().getColor(android.R.color.white));

        final ImageView adCoverView = new ImageView(appContext);
        final ImageView adIconView = new ImageView(appContext);
        final TextView adDescView = new TextView(appContext);
        final TextView adTitleView = new TextView(appContext);
        final OpenView adOpenView = new OpenView(appContext);
        final TextView adHintView = new TextView(appContext);
        final CloseView adCloseView = new CloseView(appContext);
        final WaitingView waitingView = new WaitingView(appContext);
        // The close button is square: one eighth of the screen width in portrait, narrowed to one
        // sixteenth in the landscape branch.
        int closeViewParamWidth = (int) (UiUtils.getScreenWidth(appContext) / 8f);
        switch (UiUtils.getOrientation(appContext)) {
            case Configuration.ORIENTATION_PORTRAIT: {
                // In portrait, ids 1 to 4 (cover, icon, title, description) are chained with BELOW
                // rules, which stacks them top to bottom.
                adCoverView.setId(1);
                float width = UiUtils.getScreenWidth(appContext);
                // The cover keeps a 1200:627 shape. For example, a screen 1080 px wide gives a
                // cover height of 1080 * 627 / 1200 = 564 px after truncation.
                float height = width * 627f /
                        1200f;
                adCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewGroup.LayoutParams adCoverParam =
                        new ViewGroup.LayoutParams((int) width,
                                (int) height);
                interstitialLayout.addView(adCoverView, adCoverParam);
                int iconParamWidth =
                        (int) (120f * (UiUtils.getScreenDensity(appContext) / 2f));
                // set banner icon's layout parameters
                RelativeLayout.LayoutParams adIconParam =
                        new RelativeLayout.LayoutParams(iconParamWidth, iconParamWidth);
                adIconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adIconParam.addRule(RelativeLayout.BELOW, 1);
                int mIconTopMar =
                        (int) (40f * (UiUtils.getScreenDensity(appContext) / 2f));
                adIconParam.topMargin = mIconTopMar;
                adIconView.setId(2);
                interstitialLayout.addView(adIconView, adIconParam);

                // set adTitleParam's display attributes
                RelativeLayout.LayoutParams adTitleParam =
                        new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                adTitleView.setTextColor(appContext.getResources().getColor(android.R.color.black));
                adTitleView.setTextSize(25);
                adTitleView.setLines(1);
                adTitleView.setId(3);
                adTitleView.setGravity(Gravity.CENTER);
                adTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adTitleParam.addRule(RelativeLayout.BELOW, 2);
                adTitleParam.topMargin = (int) (15f *
                        (UiUtils.getScreenDensity(appContext) / 2f));
                // These margins are raw pixels and do not scale with density, unlike the top
                // margin above.
                adTitleParam.leftMargin = 10;
                adTitleParam.rightMargin = 10;
                interstitialLayout.addView(adTitleView, adTitleParam);

                // set adDescParam's display attributes
                RelativeLayout.LayoutParams adDescParam =
                        new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adDescView.setTextColor(appContext.getResources().getColor(android.R.color.darker_gray));
                adDescView.setTextSize(20);
                adDescView.setLines(5);
                adDescView.setId(4);
                adDescView.setGravity(Gravity.CENTER);

                adDescParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adDescParam.addRule(RelativeLayout.BELOW, 3);
                adDescView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                adDescParam.topMargin = (int) (10f *
                        (UiUtils.getScreenDensity(appContext) / 2f));
                adDescParam.leftMargin = 7;
                adDescParam.rightMargin = 7;
                interstitialLayout.addView(adDescView, adDescParam);

                int openWidth =
                        (int) (310f * (UiUtils.getScreenDensity(appContext) / 2f));
                RelativeLayout.LayoutParams openParam =
                        new RelativeLayout.LayoutParams(openWidth,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                openParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The open button is anchored to the bottom of the screen, 50 * density / 2 px up,
                // independent of how tall the text above it is.
                openParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                openParam.bottomMargin = (int) (50f *
                        (UiUtils.getScreenDensity(appContext) / 2f));
                interstitialLayout.addView(adOpenView, openParam);
                RelativeLayout.LayoutParams hintParam =
                        new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adHintView.setTextSize(15);
                adHintView.setText("AD");
                adHintView.setTextColor(appContext.getResources().getColor(17170451));
                adHintView.setBackgroundColor(0xb3444444);
                adHintView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                hintParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                hintParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                adHintView.setPadding(10, 0, 10, 0);
                interstitialLayout.addView(adHintView, hintParam);
            }
            break;
            case Configuration.ORIENTATION_LANDSCAPE: {
                // In landscape, the cover fills the whole layout. A translucent strip at the
                // bottom, 130 * density / 2 px tall, holds the icon, title, description and open
                // button over the cover.
                RelativeLayout mDownLayout = new RelativeLayout(appContext);
                RelativeLayout.LayoutParams mRelativeParams =
                        new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT
                                        , (int) (130f *
                                        (UiUtils.getScreenDensity(appContext) / 2f)));
                mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mDownLayout.setBackgroundColor(0x66000000);
                RelativeLayout.LayoutParams coverParams =
                        new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                interstitialLayout.addView(adCoverView, coverParams);

                // set adTitleParam's display attributes
                RelativeLayout.LayoutParams adTitleParam =
                        new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                adTitleView.setTextSize(20);
                adTitleView.setLines(1);
                // Ids in the strip (icon 1, title 2, open 3) are resolved against siblings inside
                // mDownLayout, so they do not clash with ids used elsewhere.
                adTitleView.setId(2);
                adTitleView.setTextColor(appContext.getResources().getColor(android.R.color.white));
                adTitleParam.addRule(RelativeLayout.RIGHT_OF, 1);
                adTitleParam.addRule(RelativeLayout.ALIGN_TOP, 1);
                adTitleParam.addRule(RelativeLayout.LEFT_OF, 3);
                adTitleParam.leftMargin =
                        (int) (20f * (UiUtils.getScreenDensity(appContext) / 2f));
                mDownLayout.addView(adTitleView, adTitleParam);

                //set banner icon's display params
                RelativeLayout.LayoutParams adIconParam =
                        new RelativeLayout.LayoutParams
                                ((int) (120f * (UiUtils.getScreenDensity(appContext) / 2f)),
                                        (int) (120f * (UiUtils.getScreenDensity(appContext) / 2f)));

                adIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
                adIconParam.leftMargin =
                        (int) (15f * (UiUtils.getScreenDensity(appContext) / 2f));
                adIconView.setId(1);

                mDownLayout.addView(adIconView, adIconParam);
                // set banner open view's display params
                RelativeLayout.LayoutParams adOpenParam =
                        new RelativeLayout.LayoutParams
                                ((int) (250f * (UiUtils.getScreenDensity(appContext) / 2f)),
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adOpenParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                adOpenParam.addRule(RelativeLayout.CENTER_VERTICAL);
                adOpenParam.rightMargin =
                        (int) (15f * (UiUtils.getScreenDensity(appContext) / 2f));
                adOpenView.setId(3);
                mDownLayout.addView(adOpenView, adOpenParam);
                // set banner desc view's display params
                RelativeLayout.LayoutParams adDescParam =
                        new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adDescView.setTextSize(17);
                adDescView.setLines(1);
                adDescView.setTextColor(appContext.getResources().getColor(android.R.color.white));
                adDescView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

                adDescParam.addRule(RelativeLayout.RIGHT_OF, 1);
                adDescParam.addRule(RelativeLayout.BELOW, 2);
                adDescParam.addRule(RelativeLayout.LEFT_OF, 3);
                adDescParam.leftMargin =
                        (int) (20f * (UiUtils.getScreenDensity(appContext) / 2f));
                adDescParam.rightMargin =
                        (int) (20f * (UiUtils.getScreenDensity(appContext) / 2f));
                adDescParam.bottomMargin =
                        (int) (15f * (UiUtils.getScreenDensity(appContext) / 2f));
                mDownLayout.addView(adDescView, adDescParam);
                //set banner ad chr view display params
                RelativeLayout.LayoutParams hintViewParams =
                        new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adHintView.setTextSize(15);
                adHintView.setText("AD");
                adHintView.setPadding(10, 0, 10, 0);
                adHintView.setBackgroundColor(0xb3444444);
                adHintView.setTextColor(appContext.getResources().getColor(17170451));
                adHintView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Here the "AD" label goes at the top-left, because the bottom is taken by the
                // strip.
                hintViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                hintViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                interstitialLayout.addView(adHintView, hintViewParams);
                closeViewParamWidth = (int) (UiUtils.getScreenWidth(appContext) / 16f);
                // The strip is added after the cover, so it draws above it.
                interstitialLayout.addView(mDownLayout, mRelativeParams);
            }
            break;
        }
        // set banner close view's display params
        RelativeLayout.LayoutParams adCloseParam =
                new RelativeLayout.LayoutParams(closeViewParamWidth, closeViewParamWidth);
        adCloseParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adCloseParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The close button is added after the content, so it stays on top and can be tapped.
        interstitialLayout.addView(adCloseView, adCloseParam);

        //instantiation  is waitingView
        RelativeLayout.LayoutParams mFacebookParams =
                new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
        // The dimmed overlay with the waiting view is added last and starts hidden. The open
        // button's click shows it while adsClick runs, and onClicked hides it again.
        final RelativeLayout overlayLayout = new RelativeLayout(appContext);
        overlayLayout.setBackgroundColor(0x66000000);
        RelativeLayout.LayoutParams facebookImageParam =
                new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
        facebookImageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlayLayout.addView(waitingView, facebookImageParam);
        interstitialLayout.addView(overlayLayout, mFacebookParams);
        overlayLayout.setVisibility(View.GONE);
        // start to populate ad content
        if (mCurrentAd == null) {
            return;
        }
        mCurrentAd.displayIcon(adIconView);
        mCurrentAd.displayCoverImage(adCoverView);
        adTitleView.setText(mCurrentAd.getTitle());
        adDescView.setText(mCurrentAd.getDescription());
        adOpenView.setText(mCurrentAd.getAdCallToAction());
        adOpenView.setTextColor(appContext.getResources().getColor(android.R.color.white));
        adOpenView.setRoundRadius(10);
        adOpenView.setTextSize(23);
        final OpenView finalAdOpenView = adOpenView;
        // When facebookManager.loadFacebookNativeAd returns true, this branch is skipped: no
        // impression, no shown-package record and no click handler here. The close handler and
        // window setup below still run.
        if (!adManager.facebookManager.loadFacebookNativeAd(finalAdOpenView)) {
            mCurrentAd.postImpression();
            String pkgName = mCurrentAd.getPackageName();
            PingStartConfig.setShowedAppPkgs(appContext, pkgName);
            adOpenView.setOnClickListener(new OpenView.OnClickListener() {
                @Override
                public void onClick() {
                    // A failure in the click path is logged and goes no further.
                    try {
                        overlayLayout.setVisibility(View.VISIBLE);
                        if (mCallBack != null) {
                            mCallBack.onAdClicked();
                            // mCurrentAd is read when the click happens, not when the window was
                            // drawn.
                            mCurrentAd.adsClick(appContext, new AdManager.BaseClickListener() {
                                @Override
                                public void onClicked() {
                                    overlayLayout.setVisibility(View.GONE);
                                    mCallBack.onAdOpened();
                                }
                            });
                        }
                    } catch (Exception e) {
                        ExceptionHandlerFactory.createExceptionHandler().
                                handleException(e, logTag);
                    }
                }
            });
        }

        adCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onAdClosed is sent only to InterstitialListener callbacks. The window is removed
                // whatever the listener type.
                if (mCallBack != null && mCallBack
                        instanceof InterstitialListener) {

                    ((InterstitialListener) mCallBack).
                            onAdClosed();
                }
                WindowUtils.removeWindow(interstitialLayout, appContext);
            }
        });
        // The window is shown only through an Activity context. Without one, the result is
        // reported through handleLoadError.
        if (activityContext != null) {
            WindowManager.LayoutParams
                    interstitialParams = new WindowManager.LayoutParams();
            interstitialParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            interstitialParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            WindowUtils.showWindow(interstitialLayout, interstitialParams, activityContext);
        } else {
            adManager.handleLoadError("context not activity or has been recycled");
        }
    }

    /**
     * For native layouts: this posts the impression, records the package as shown, then gives
     * every view that ViewUtils.getAllChildList finds under view the same click handler. Nothing
     * happens when there is no current ad.
     */
    final void bindClickListeners(View view) {
        Ad ad = ListUtils.getIndexOfItem(ads, currentIndex);
        if (ad != null) {
            ad.postImpression();
            PingStartConfig.setShowedAppPkgs(appContext, ad.getPackageName());
            // The list is emptied first so that only views from this call are collected and later
            // cleared by clearAdViews.
            adViews = ListUtils.getEmptyArrayList(adViews);
            List<View> adViewList = ViewUtils.getAllChildList(adViews, view);
            for (View adView : adViewList) {
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current ad is looked up on each click, so a reload that changes
                        // currentIndex changes which ad opens.
                        Ad clickedAd = ListUtils.getIndexOfItem(ads, currentIndex);
                        if (mCallBack != null && clickedAd != null) {
                            mCallBack.onAdClicked();
                            clickedAd.adsClick(appContext, new AdManager
                                    .BaseClickListener() {
                                @Override
                                public void onClicked() {
                                    mCallBack.onAdOpened();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * clear the ad views
     */
    final void clearAdViews() {
        // Every collected view loses its click listener. TextViews are also blanked and ImageViews
        // lose their bitmap, while other view types keep their content. The list itself is not
        // emptied.
        if (!ListUtils.isListNullOrEmpty(adViews))
            for (View view : adViews) {
                view.setOnClickListener(null);
                if (view instanceof TextView) {
                    ((TextView) view).setText("");
                    view.invalidate();
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(null);
                    view.invalidate();
                }
            }
    }

    /**
     * release banner resources
     */
    final void releaseBanner() {
        // Removes the cached banner's children and drops the cache so getBannerView rebuilds it.
        // The views bound by bindClickListeners are cleared as well.
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
            bannerLayout = null;
        }
        clearAdViews();
    }
}
