/*
 * Builds the "device" group of common request parameters. Brand, model, OS version, language,
 * versions, device type and key hash are read once on the first getInstance. gaid, app_set_id and
 * network type are written again on every getParams. All state is static, so the one instance and
 * its map are shared across the process. The GAID and App Set ID come from an asynchronous lookup,
 * with the GAID stored in FTDDatabaseHelper as a fallback.
 */
package com.welvimex.www.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ftcomm.www.http.IFtHttpCommParams;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.db.FTDDatabaseHelper;
import com.welvimex.www.utils.NetStateUtil;
import com.welvimex.www.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * devicebrand -- 设备品牌
 * deviceModel -- 设备型号
 * osVersion -- 操作系统版本
 * sysLanguage -- 系统语言
 * devicecountry -- 设备当前所处国家
 */
public class FTDeviceParams implements IFtHttpCommParams {
    private static FTDeviceParams mFTDeviceParams;
    private static String osVersion;// 操作系统版本
    private static String deviceModel;// 设备型号
    private static String devicebrand;// 设备品牌
    private static String sysLanguage;// 系统语言
    private static String devicecountry;// 设备所属国家
    private static String gps_adid;// 设备gaid
    private static String app_set_id; // AppSet ID
    private static String keyHash;
    /**
     * One map, returned by reference from getParams and updated in place on each call.
     */
    private static Map<String, Object> deviceParams = new HashMap<>();

    private FTDeviceParams(){

    }

    public synchronized static FTDeviceParams getInstance(Context context) {
        FTDDatabaseHelper.getInstance();
        if (mFTDeviceParams == null) {
            mFTDeviceParams = new FTDeviceParams();
            // initCommParams reads WELVIMEX.appContext, not the context argument, so appContext must
            // be set before the first call.
            initCommParams(context);
        }
        // 判断是否取得GAID
        if (TextUtils.isEmpty(gps_adid)) {
            // Repeated on each getInstance while gps_adid is empty. The lookup uses
            // WELVIMEX.activity, and the values are stored only when onResult fires, so requests
            // made before that may carry no GAID. The result code is ignored.
            Util.getGoogleAdIdAndSetId(WELVIMEX.activity, new Util.GetGoogleAdidAndSetIdCallBack() {
                @Override
                public void onResult(String adid, String appsetid, int code) {
                    gps_adid = adid;
                    app_set_id = appsetid;
                }
            });
        }
        return mFTDeviceParams;
    }

    /**
     * 获取设备公共参数
     * @return Map
     */
    @Override
    public synchronized Map<String, Object> getParams() {
        // If the asynchronous lookup has not delivered a GAID yet, the value kept by
        // FTDDatabaseHelper is used instead.
        if (TextUtils.isEmpty(gps_adid)) {
            gps_adid = FTDDatabaseHelper.getInstance().getGaid();
        }
        deviceParams.put("gaid", "" + gps_adid);
        deviceParams.put("app_set_id", "" + app_set_id);
        // Read on every call, so each request reports the current network type.
        deviceParams.put("nw", NetStateUtil.getNetworkType(WELVIMEX.appContext));
        return deviceParams;
    }

    /**
     * 初始化数据
     */
    private static void initCommParams(Context context) {
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        devicebrand = Build.BRAND;
        sysLanguage = Util.getLocalLanguage();
        devicecountry = Util.getLocalCountry();

        try {
            deviceParams.put("brand", devicebrand);
            deviceParams.put("model", deviceModel);
            deviceParams.put("ua", "");// 用户代理
            deviceParams.put("sysver", osVersion);
            // These hold whatever was set before the first getInstance; getParams overwrites both
            // keys on every call.
            deviceParams.put("gaid", gps_adid);
            deviceParams.put("app_set_id", app_set_id);
            deviceParams.put("sdkVer", "6.0.4");
            deviceParams.put("unitySdkVer", WELVIMEX.unitySDKVer);
            deviceParams.put("unityVer", WELVIMEX.unityVer);
            deviceParams.put("lng", sysLanguage);
            // "1" when isPad is true, otherwise "0".
            deviceParams.put("type", Util.isPad(WELVIMEX.appContext) ? "1" : "0");

            deviceParams.put("keyhash", Util.getKeyHash(WELVIMEX.appContext));
        } catch (Exception e) {
            // Keys put before the throw stay in the map; the keys after it are left unset.
            e.printStackTrace();
        }
    }

    // gaid
    public static void setAdid(String adid) {
        // A non-empty value stops both getInstance's lookup and getParams' database fallback.
        gps_adid = adid;
    }

    public static String getAdid() {
        return gps_adid;
    }
}
