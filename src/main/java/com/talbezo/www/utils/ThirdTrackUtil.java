/*
 * Sends analytics events through a tracking service that is built once, lazily, when getInstance
 * is first called. The holder class delays construction until that call. The constructor builds
 * the service from the init activity's application context and the debug flag. If that activity is
 * missing or creation throws, the service stays null for the life of the singleton, and every
 * method then logs an error and returns. updateUserId attaches a login user id. trackInit and
 * track turn a result or an ErrorBean into a property map and send one event named after the Track
 * value.
 */
package com.talbezo.www.utils;

import android.text.TextUtils;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.logical.TalbeZoLogical;
import com.jalmenex.www.FTAConfigOptions;
import com.jalmenex.www.JalmeNex;
import com.jalmenex.www.api.ITrackService;
import com.jalmenex.www.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ThirdTrackUtil {

    /**
     * Null when construction failed; it is checked at the top of each public method.
     */
    private ITrackService service;

    public static ThirdTrackUtil getInstance() {
        return ThirdTrackUtilHolder.INSTANCE;
    }


    private ThirdTrackUtil() {
        // Checked before the try because the service's context comes from this activity; the
        // singleton is built only once, so an activity set later does not cause a retry.
        if (TalbeZoLogical.getInstance().getInitActivity() == null) {
            LogUtil.e("Track is error,in init !!!");
            return;
        }
        try {
            service = JalmeNex.getNewInstance(
                    TalbeZoLogical.getInstance().getInitActivity().getApplicationContext(), "FTAAuth", "1.3.0",
                    new FTAConfigOptions().isDebug(TalbeZoLogical.getInstance().isDebug()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static class ThirdTrackUtilHolder {
        /**
         * The JVM initialises this holder on first access, which gives a lazily built, thread-safe
         * singleton without explicit locking.
         */
        private final static ThirdTrackUtil INSTANCE = new ThirdTrackUtil();
    }

    public void updateUserId(String userId) {
        if (service == null) {
            LogUtil.e("Track is error,in updateUserId !!!");
            return;
        }
        try {
            // Empty or null ids are skipped, so no login is recorded for them.
            if (!TextUtils.isEmpty(userId) && service != null) {
                service.loginUserId(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void trackInit(AuthConstant.Track track, boolean status, ErrorBean errorBean) {
        if (service == null) {
            LogUtil.e("Track is error,in track !!!");
            return;
        }

        LogUtil.print("<trackInit> event : " + track.toString());
        try {
            // A null errorBean sends a plain status event, and an errorBean with code 0 sends
            // nothing at all. Example: status true with code 5 sends status "1", error_code "5"
            // and error_des holding the message.
            if (errorBean == null) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("status", status ? "1" : "0");
                service.trackEvent(track.toString(), properties);
            } else if (errorBean != null && errorBean.code != 0) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("status", status ? "1" : "0");
                properties.put("error_code", errorBean.code + "");
                properties.put("error_des", errorBean.message);
                service.trackEvent(track.toString(), properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void track(AuthConstant.Track track, Integer platform, String requestId, ErrorBean errorBean) {
        if (service == null) {
            LogUtil.e("Track is error,in track !!!");
            return;
        }

        LogUtil.print("<track> event : " + track.toString());
        try {
            // Same rule as trackInit: with no errorBean only platform and request id are sent,
            // each only when present, and code 0 sends no event. Unlike trackInit, code is put as
            // a number rather than a string, alongside message and type.
            if (errorBean == null) {
                Map<String, Object> properties = new HashMap<>();
                if (platform != null) {
                    properties.put("platform", platform);
                }
                if (!TextUtils.isEmpty(requestId)) {
                    properties.put("x-request-id", requestId);
                }
                service.trackEvent(track.toString(), properties);
            } else if (errorBean != null && errorBean.code != 0) {
                Map<String, Object> properties = new HashMap<>();
                if (platform != null) {
                    properties.put("platform", platform);
                }
                if (!TextUtils.isEmpty(requestId)) {
                    properties.put("x-request-id", requestId);
                }
                properties.put("code", errorBean.code);
                properties.put("message", errorBean.message);
                properties.put("type", errorBean.type);
                service.trackEvent(track.toString(), properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
