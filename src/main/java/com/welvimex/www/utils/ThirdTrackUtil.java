/*
 * Sends payment events to a tracking service that is built lazily from WELVIMEX.appContext and
 * then cached in a static field. The public methods build a property map from the order and the
 * extra text. send then adds the status and error fields and passes the map to the service. When
 * it is first built, the service takes the app id and user id known at that moment. Later user
 * changes must go through updateUserId.
 */
package com.welvimex.www.utils;

import android.text.TextUtils;

import com.jalmenex.www.FTAConfigOptions;
import com.jalmenex.www.JalmeNex;
import com.jalmenex.www.api.ITrackService;
import com.jalmenex.www.utils.LogUtil;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.logical.PaymentResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付事件统计，经 JalmeNex.getNewInstance 的独立实例上报。WELVIMEX 初始化前的事件只记日志。
 */
public class ThirdTrackUtil {

    /**
     * Set by getService and then reused. It stays null while WELVIMEX.appContext is null, or if
     * getNewInstance threw, and in both cases the next call tries again.
     */
    private static ITrackService service;

    /**
     * Synchronized, so two threads calling at the same time cannot create two instances. The app
     * id and user id are read only at creation time.
     */
    private static synchronized ITrackService getService() {
        if (service == null && WELVIMEX.appContext != null) {
            try {
                service = JalmeNex.getNewInstance(WELVIMEX.appContext, "WELVIMEX", "6.0.4",
                        new FTAConfigOptions().isDebug(LogUtil.isDebug()));
                if (!TextUtils.isEmpty(WELVIMEX.appId)) {
                    service.registerAppId(WELVIMEX.appId);
                }
                if (!TextUtils.isEmpty(WELVIMEX.USER_ID)) {
                    service.loginUserId(WELVIMEX.USER_ID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return service;
    }

    /**
     * Does nothing for an empty id or while the service cannot be built yet.
     */
    public static void updateUserId(String userId) {
        ITrackService s = getService();
        if (s == null || TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            s.loginUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackInit(boolean success, String errorCode, String errorMsg, String channel) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("channel", channel);
        send("pay_init", success, errorCode, errorMsg, properties);
    }

    public static void trackSuccessful(String event, PaymentResult result) {
        // Empty strings are passed on purpose, because send treats them as absent and adds no
        // error_code or error_des.
        track(event, true, "", "", result, null);
    }

    public static void trackFailed(String event, PaymentResult result, String errorCode, String errorMsg) {
        track(event, false, errorCode, errorMsg, result, null);
    }

    /**
     * @param result 订单信息，可为 null
     * @param ext    附加信息，可为 null
     */
    public static void track(String event, boolean status, String errorCode, String errorMsg, PaymentResult result, String ext) {
        Map<String, Object> properties = new HashMap<>();
        if (result != null) {
            // String concatenation turns each field into text, so a null reference field is sent
            // as the string "null" rather than being left out.
            properties.put("order_id", "" + result.id);
            properties.put("third_order_id", "" + result.orderID);
            properties.put("product_id", "" + result.productID);
            properties.put("pay_status", "" + result.status);
        }
        if (!TextUtils.isEmpty(ext)) {
            properties.put("ext", ext);
        }
        send(event, status, errorCode, errorMsg, properties);
    }

    /**
     * Uses the same class lock as getService. It writes into the caller's map. For example,
     * trackFailed with code "E1" and message "" sends status "0" and error_code "E1", with no
     * error_des.
     */
    private static synchronized void send(String event, boolean status, String errorCode, String errorMsg, Map<String, Object> properties) {
        // Logged before the service check, so events raised before the context is set still show
        // up in the log.
        LogUtil.print("<track> event : " + event);
        ITrackService s = getService();
        if (s == null) {
            return;
        }
        try {
            properties.put("status", status ? "1" : "0");
            if (!TextUtils.isEmpty(errorCode)) {
                properties.put("error_code", errorCode);
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                properties.put("error_des", errorMsg);
            }
            s.trackEvent(event, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
