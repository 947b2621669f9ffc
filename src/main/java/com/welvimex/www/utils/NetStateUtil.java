/*
 * Classifies the active connection into a short label by asking ConnectivityManager for the active
 * network, deciding first by transport type and then, for mobile links only, by the radio subtype.
 */
package com.welvimex.www.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetStateUtil {

    /**
     * 当前网络类型：wifi、2g、3g、4g、5g、mobile、none；取不到时为 unknown。
     */
    public static String getNetworkType(Context context) {
        // Any exception is caught below and turns into "unknown", including a null context or a
        // failing system call, so callers always get a non-null label.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // An absent network and one that exists but is not connected both count as "none",
            // before any type is looked at.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Any connected transport other than Wi-Fi and mobile stops here, because the subtype
            // switch below only means something for mobile radios.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "unknown";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return "mobile";
                // Every mobile subtype not listed above falls through to here, so UMTS, HSPA and
                // any subtype not matched above are all reported as "3g".
                default:
                    return "3g";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }
}
