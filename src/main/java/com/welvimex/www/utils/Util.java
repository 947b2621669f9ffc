/*
 * Gathers device and app facts for the SDK, with no shared state between the helpers. Only the
 * advertising-id lookup is asynchronous: it runs on a new thread and reports through
 * GetGoogleAdidAndSetIdCallBack. The other helpers read the default Locale, the resource
 * configuration or the package signatures directly.
 */
package com.welvimex.www.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jalmenex.www.utils.LogUtil;
import com.welvimex.www.WELVIMEX;

import java.security.MessageDigest;
import java.util.Locale;

public class Util {

    public interface GetGoogleAdidAndSetIdCallBack {
        /** code：0 取得广告ID，-1 失败（adid 为 null） */
        void onResult(String adid, String appsetid, int code);
    }

    /**
     * 在子线程取 Google 广告ID（Play 服务不能在主线程调用），回调也在该线程。App Set ID 未接入，为 null。
     */
    public static void getGoogleAdIdAndSetId(Activity activity, final GetGoogleAdidAndSetIdCallBack callBack) {
        // The background thread keeps the application context rather than the activity. When no
        // activity is given, it falls back to WELVIMEX.appContext.
        final Context context = activity != null ? activity.getApplicationContext() : WELVIMEX.appContext;
        // In this case the method returns without ever invoking the callback.
        if (context == null || callBack == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adid = null;
                try {
                    adid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    LogUtil.print("getGoogleAdId failed: " + e);
                }
                // appsetid is always null. The code is -1 both when the lookup threw and when it
                // returned a null id.
                callBack.onResult(adid, null, adid == null ? -1 : 0);
            }
        }).start();
    }

    public static String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    /** 平板：屏幕尺寸为 large 及以上 */
    public static boolean isPad(Context context) {
        // The size bits are masked out of screenLayout before comparing, so LARGE (3) and XLARGE
        // (4) pass while NORMAL (2) and SMALL (1) do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 签名证书 SHA-1 的 Base64（key hash）；取不到时为空字符串 */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signing certificate is hashed. The Java "SHA" digest is SHA-1, and
            // NO_WRAP keeps the Base64 text on a single line.
            Signature signature = info.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
