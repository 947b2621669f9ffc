/*
 * Keeps the payment SDK's global state in static fields that init fills, and passes the host
 * activity's results on to registered listeners. Call init before anything reads activity,
 * appContext or appId; the callback is only stored here. Each listener is added once and receives
 * every result passed to onActivityResult, in the order it registered.
 */
package com.welvimex.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvimex.www.callbacks.InitCallbackForUnity;
import com.welvimex.www.logical.IActivityCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付SDK入口：宿主先调用 init，再初始化具体的支付平台（如 FTGooglePaySDKApi.getInstance().init）。
 */
public class WELVIMEX {
    public static String USER_ID;
    public static Context appContext;
    public static Activity activity;
    public static String appId;
    public static InitCallbackForUnity initCallbackForUnity;
    /** 补单测试模式：支付流程中的验单结果强制为漏单，订单留在本地等待补单。 */
    public static boolean debugMissOrder;
    public static String unitySDKVer;
    public static String unityVer;

    /**
     * Guarded by its own monitor in both registration and dispatch.
     */
    private static final List<IActivityCallbackListener> activityCallbackListeners = new ArrayList<>();

    /**
     * @param activity 宿主 Activity
     * @param appId 应用ID
     * @param callback 初始化结果回调（"1" 成功，"0" 失败），可为 null
     */
    public static void init(Activity activity, String appId, InitCallbackForUnity callback) {
        WELVIMEX.activity = activity;
        // Dereferences activity, so a null activity throws here with only the activity field
        // already set.
        WELVIMEX.appContext = activity.getApplicationContext();
        WELVIMEX.appId = appId;
        WELVIMEX.initCallbackForUnity = callback;
    }

    public static void addActivityCallbackListener(IActivityCallbackListener listener) {
        synchronized (activityCallbackListeners) {
            // Null listeners and ones already registered (compared by equals) are ignored, so
            // registering twice never causes double delivery.
            if (listener != null && !activityCallbackListeners.contains(listener)) {
                activityCallbackListeners.add(listener);
            }
        }
    }

    /**
     * 宿主 Activity 的 onActivityResult 中调用，结果转给已注册的监听。
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        List<IActivityCallbackListener> listeners;
        synchronized (activityCallbackListeners) {
            // Takes a snapshot under the lock and dispatches outside it, so a listener can
            // register others during a callback without a ConcurrentModificationException.
            listeners = new ArrayList<>(activityCallbackListeners);
        }
        for (IActivityCallbackListener listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
