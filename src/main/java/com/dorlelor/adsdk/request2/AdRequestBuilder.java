/*
 * Builds the JSON body of an ad request: a top-level object with fixed protocol values, the
 * publisher id and a timestamp, plus nested impression, app and device objects. The device object
 * in turn nests geo and screen objects. Each builder is static and creates a fresh object, and the
 * only shared state read is the UserInfo singleton. JSON errors are reported, not thrown, so
 * callers always get an object back.
 */
package com.dorlelor.adsdk.request2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorlelor.adsdk.constants.ExternalPackages;
import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.util.AppPackageUtils;
import com.dorlelor.adsdk.util.DeviceUtils;
import com.dorlelor.adsdk.util.DisplayUtils;
import com.dorlelor.adsdk.util.EncodeUtils;
import com.dorlelor.adsdk.util.LocationUtils;
import com.dorlelor.adsdk.util.PermissionUtils;
import com.dorlelor.adsdk.util.TelephonyUtils;
import com.dorlelor.adsdk.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建立广告请求
 */
public class AdRequestBuilder {

    /**
     * 创建请求体
     *
     * @param context 上下文
     * @param slotId  广告ID
     * @param types   广告类型
     * @param amount  数量
     */
    public static JSONObject buildRequest(Context context, String slotId, int[] types, int amount) {
        // Delegates with a size of {0, 0}, so the impression's w and h are sent as 0.
        return buildRequestBody(context, slotId, types, new int[]{0, 0}, amount);
    }


    /**
     * 创建请求体
     *
     * @param context 上下文
     * @param slotId  广告ID
     * @param types   广告类型
     * @param size    广告可以显示的尺寸宽*高
     * @param amount  数量
     */
    public static JSONObject buildRequestBody(Context context, String slotId, int[] types, int[] size, int amount) {
        JSONObject jsonObject = new JSONObject();
        // If any put throws, the keys after it are never added, and the partly filled object is
        // still returned after the error is reported.
        try {
            jsonObject.put("pv", 3);
            jsonObject.put("from", 1);
            jsonObject.put("publisher_id", UserInfo.getInstance().getValue(UserInfo.UserInfoKey.USER_INFO_PUBLISHER_ID.getKey()));
            // The epoch milliseconds are sent as a string, not a number.
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("imp", buildImpression(slotId, types, size, amount));
            jsonObject.put("app", buildAppInfo(context));
            jsonObject.put("device", buildDeviceInfo(context));
        } catch (JSONException e) {
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
        return jsonObject;
    }


    /**
     * 创建广告位置信息
     *
     * @param slotId 广告位置ID
     * @param types  创意类型
     * @param size   可用尺寸
     * @param amount 一次请求数量
     */
    private static JSONObject buildImpression(String slotId, int[] types, int[] size, int amount) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("slot_id", slotId);
        // Only the first element of types is sent. An empty array throws
        // ArrayIndexOutOfBoundsException, which is not a JSONException, so it escapes
        // buildRequestBody uncaught.
        jsonObject.put("ad_type", types[0]);
        // A null size sends 0 for w and h. A non-null array shorter than two elements throws when
        // index 1 is read.
        jsonObject.put("w", size == null ? 0 : size[0]);
        jsonObject.put("h", size == null ? 0 : size[1]);
        jsonObject.put("amount", amount);
        return jsonObject;
    }

    /**
     * 创建app信息
     *
     * @param context 上下文
     */
    private static JSONObject buildAppInfo(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel_id", UserInfo.getInstance().getValue(UserInfo.UserInfoKey.USER_INFO_CHANNEL_ID.getKey()));
        jsonObject.put("name", AppPackageUtils.getAppName(context));
        // The version code is sent as a string.
        jsonObject.put("ver", String.valueOf(AppPackageUtils.getVersionCode(context)));
        jsonObject.put("bundle", context.getPackageName());
        return jsonObject;
    }

    /**
     * 创建机器信息
     *
     * @param context 上下文
     */
    @SuppressLint("MissingPermission")
    private static JSONObject buildDeviceInfo(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        jsonObject.put("geo", buildGeoInfo(context, telephonyManager));
        jsonObject.put("screen", buildScreenInfo(context));
        jsonObject.put("tzone", TimeUtils.getCurrentTimeZone());
        // The IMEI is read only when READ_PHONE_STATE is granted. Otherwise an empty string is
        // sent, so the imei key is always present.
        if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            jsonObject.put("imei", telephonyManager.getDeviceId());
        } else {
            jsonObject.put("imei", "");
        }
        jsonObject.put("aid", UserInfo.getInstance().getValue(UserInfo.UserInfoKey.USER_INFO_ANDROID_ID.getKey()));
        jsonObject.put("gaid", UserInfo.getInstance().getValue(UserInfo.UserInfoKey.USER_INFO_GAID.getKey()));
        jsonObject.put("lang", LocationUtils.getLanguage(context));
        // Unlike the geo carrier, this value is encoded and is read regardless of SIM state.
        jsonObject.put("carrier", EncodeUtils.encode(telephonyManager.getNetworkOperatorName()));
        jsonObject.put("brand", EncodeUtils.encode(Build.BRAND));
        jsonObject.put("model", EncodeUtils.encode(Build.MODEL));
        jsonObject.put("sdkv", SdkConfig.VERSION_CODE.getText());
        // Sends 1 if the package named by the ExternalPackages constant is installed, else 0.
        jsonObject.put("gp", AppPackageUtils.isInstalled(context, ExternalPackages.NBT_ADS_SDK_GP_PKG.getText()) ? 1 : 0);
        //设备类型,1->android
        jsonObject.put("pf", 1);
        jsonObject.put("osv", Build.VERSION.RELEASE);
        jsonObject.put("nt", EncodeUtils.getNetworkType(context));
        jsonObject.put("ijb", DeviceUtils.isJailbroken());
        return jsonObject;
    }

    private static JSONObject buildGeoInfo(Context context, TelephonyManager telephonyManager) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String operator = TelephonyUtils.getOperatorCode(context);
        if (!TextUtils.isEmpty(operator)) {
            // The operator code is split after at most three characters. For example, "12345"
            // gives mcc "123" and mnc "45", and "12" gives mcc "12" and an empty mnc.
            int length = Math.min(3, operator.length());
            String mcc = operator.substring(0, length);
            String mnc = operator.substring(length);
            jsonObject.put("mcc", EncodeUtils.encode(mcc));
            jsonObject.put("mnc", EncodeUtils.encode(mnc));
            int simState = telephonyManager.getSimState();
            // Carrier stays null unless the SIM is ready. Passing null to org.json's put removes
            // the key, so the geo object then has no carrier entry at all.
            String carrier = null;
            if (simState == TelephonyManager.SIM_STATE_READY) {
                carrier = telephonyManager.getNetworkOperatorName();
            }
            jsonObject.put("carrier", carrier);
        } else {
            jsonObject.put("mcc", "");
            jsonObject.put("mnc", "");
            jsonObject.put("carrier", "");
        }
        Location location = LocationUtils.getLastKnownLocation(context);
        // With no last known location, lat and lon are both sent as 0.0.
        jsonObject.put("lat", location != null ? location.getLatitude() : 0.0d);
        jsonObject.put("lon", location != null ? location.getLongitude() : 0.0d);
        return jsonObject;
    }

    private static JSONObject buildScreenInfo(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // All four screen values come straight from DisplayUtils, with no fallback here.
        jsonObject.put("dpi", DisplayUtils.getDensityDpi(context));
        jsonObject.put("w", DisplayUtils.getScreenWidth(context));
        jsonObject.put("h", DisplayUtils.getScreenHeight(context));
        jsonObject.put("orientation", DisplayUtils.getOrientation(context));
        return jsonObject;
    }

}
