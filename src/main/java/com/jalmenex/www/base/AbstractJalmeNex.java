/*
 * Gathers common fields into one map and sends each event through the SensorsDataAPI library. The
 * constructor seeds the map and sets the log switch; init, registerAppId, loginUserId and
 * registerSuperProperties add to it. Every trackEvent overload funnels into the three-argument
 * one, which merges event data with the common map and sends it as one JSON string; most steps
 * print and swallow exceptions.
 */
package com.jalmenex.www.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jalmenex.www.FTAConfigOptions;
import com.jalmenex.www.api.ITrackService;
import com.jalmenex.www.utils.LogUtil;
import com.jalmenex.www.utils.UtilsApp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * FTA 统计SDK的基础实现，收集公共属性并上报事件
 *
 */

public abstract class AbstractJalmeNex implements ITrackService{

    private Context mContext ;
    private FTAConfigOptions mFTAConfigOptions ;
    private Map commonProperties = new HashMap();

    public AbstractJalmeNex(){
        mContext = null;
        mFTAConfigOptions = null;
    }

    public AbstractJalmeNex(Context context, FTAConfigOptions sdkConfig){
        try {
            // LogUtil's switch is static, so the most recently constructed tracker decides whether
            // logs print for all of them.
            LogUtil.setDebug(sdkConfig.isDebug);

            this.mContext = context;
            this.mFTAConfigOptions = sdkConfig;

            commonProperties.put(FTAConstant.EVENT_FTA_TRACK_SDK_VERSION, "1.0.5");
            commonProperties.put("sdk_debug", sdkConfig.isDebug);
            // ActivityLifecycleCallbacks 注册
            registerLifecycleCallbacks();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void init(String sdkSource, String sdkVersion) {
        try {
            // An empty source falls back to the package name, which is what the singleton gets
            // since it is initialised with empty strings; without a context the empty value itself
            // is stored.
            if(TextUtils.isEmpty(sdkSource) && mContext != null){
                commonProperties.put(FTAConstant.EVENT_FTA_SDK_NAME, mContext.getPackageName());
            }else {
                commonProperties.put(FTAConstant.EVENT_FTA_SDK_NAME, sdkSource);
            }

            if(TextUtils.isEmpty(sdkVersion) && mContext != null ){
                commonProperties.put(FTAConstant.EVENT_FTA_SDK_VERSION, UtilsApp.getVersionName(mContext));
            }else {
                commonProperties.put(FTAConstant.EVENT_FTA_SDK_VERSION, sdkVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
}

    @Override
    public void registerAppId(String appId) {
        try {
            if (!TextUtils.isEmpty(appId)) {
                commonProperties.put(FTAConstant.EVENT_FTA_APP_ID, appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
}

    @Override
    public void loginUserId(String userId) {
        try {
            if (!TextUtils.isEmpty(userId)) {
                commonProperties.put(FTAConstant.EVENT_FTA_USER_ID, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerSuperProperties(Map properties) {
        try {
            // Null or empty maps are ignored; otherwise entries replace common fields with the
            // same key, including source or user id.
            if (properties != null && properties.size() != 0) {
                commonProperties.putAll(properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
}

    /**
     * 自定义事件跟踪
     * @param name
     */
    @Override
    public void trackEvent(String name) {
        trackEvent(name, FTAConstant.LogMode.D.toString());
    }

    /**
     * 自定义事件跟踪
     * @param name
     * @param mode
     */
    @Override
    public void trackEvent(String name,String mode){
        trackEvent(name, mode, null);
    }

    /**
     * 自定义事件跟踪
     * @param name
     * @param properties
     */
    @Override
    public void trackEvent(String name, Map properties) {
        trackEvent(name, FTAConstant.LogMode.D.toString(), properties);
    }

    /**
     * 自定义事件跟踪
     * @param name
     * @param mode
     * @param properties
     */
    @Override
    public void trackEvent(String name, String mode, Map<String, Object> properties) {
        Map eventData = new HashMap();

        // A null or empty name is logged in debug mode and the event is dropped without sending.
        if(TextUtils.isEmpty(name)){
            LogUtil.e("<trackEvent> eventName is null ! ");
            return ;
        }
        try {
            // Caller properties are copied only when a mode is present, and the mode is written
            // into the caller's own map under log_mode; with an empty mode neither is sent.
            if(properties != null && properties.size()!=0 && !TextUtils.isEmpty(mode)){
                properties.put("log_mode", mode);
                eventData.putAll(properties);
            }else if (!TextUtils.isEmpty(mode)){
                eventData.put("log_mode", mode);
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        eventData.put("event",name);
        // Common fields go in last, so they overwrite caller keys such as event or app_id.
        // Example: name buy, mode U, properties {price=3} gives {price=3, log_mode=U, event=buy}
        // plus the common fields.
        eventData.putAll(commonProperties);

        try {
            if (eventData.size() != 0) {
                LogUtil.d("<trackEvent> eventName : " + name + " mode : " + mode + "  " + eventData);
            } else {
                LogUtil.d("<trackEvent> eventName : " + name + " mode : " + mode + "  ");
            }
        } catch (Exception e){
        }
        try{
            // The library receives the event name and one property, fta_data, holding the whole
            // map as a JSON string.
            JSONObject jsonObject = new JSONObject(eventData);
            JSONObject sensorsProperties = new JSONObject();
            sensorsProperties.put(FTAConstant.EVENT_FTA_DATA,jsonObject.toString());
            SensorsDataAPI.sharedInstance().track(name,sensorsProperties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Context getmContext() {
        return mContext;
    }

    public FTAConfigOptions getmFTAConfigOptions(){
        return mFTAConfigOptions;
    }

    // 在 Application 上注册 Activity 生命周期回调
    private void registerLifecycleCallbacks() {
        // Without a context nothing is registered; the cast needs the application context to be an
        // Application.
        if(mContext == null){
            return;
        }
        try {
            ((Application) mContext.getApplicationContext()).registerActivityLifecycleCallbacks(new FTAActivityLifecycleCallbacks());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
