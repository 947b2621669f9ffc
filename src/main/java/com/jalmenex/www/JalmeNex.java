/*
 * Keeps one process-wide tracker built by startWithConfigOptions and a map of extra trackers keyed
 * by sdk source. Both paths start the SensorsDataAPI wrapper before handing back a service, so all
 * of them report through the same library; sharedInstance returns null until start-up has run.
 */
package com.jalmenex.www;

import android.content.Context;

import com.jalmenex.www.api.ITrackService;
import com.jalmenex.www.base.AbstractJalmeNex;
import com.jalmenex.www.thirdsdk.SensorsAnalyticsSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述本类主要功能：
 *      初始化配置、获取示例
 */
public class JalmeNex extends AbstractJalmeNex {

    //声明静态全局实例
    private static volatile JalmeNex sInstance;

    //单例实例FTATrackSDK使用的构造函数
    JalmeNex (Context context, FTAConfigOptions sdkConfig){
        super(context, sdkConfig);
    }

    //初始化 SDK 配置
    public static void startWithConfigOptions(final Context context, final FTAConfigOptions sdkConfig) {
        // Null arguments throw before any instance is built or stored.
        if (context == null || sdkConfig == null) {
            throw new NullPointerException("Context、FTAConfigOptions not allowed null !");
        }
        sInstance = JalmeNex.getInstance(context, sdkConfig);
    }

    //获取 JalmeNex 的全局实例对象
    public static JalmeNex sharedInstance() {
        return sInstance;
    }

    /*通过双重校验锁的形式获取单例*/
    private static JalmeNex getInstance(Context context, FTAConfigOptions sdkConfig) {
        if (sInstance == null) {
            synchronized (JalmeNex.class) {
                // Second check inside the lock: a thread that waited here finds the instance
                // already built and skips building another, so later calls ignore their own
                // context and config.
                if (sInstance == null) {
                    //开始初始化
                    JalmeNex instance = new JalmeNex(context, sdkConfig);
                    //父类初始化
                    instance.init("", "");

                    //初始化第三方 SDK
                    SensorsAnalyticsSDK.initSDK(context, sdkConfig);
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }
    public static ITrackService getNewInstance(Context context, String sdkSource, String sdkVersion,FTAConfigOptions sdkConfig){
        // A service already cached for this source is returned as is, and the new context, version
        // and config are ignored.
        if(sdkMap.get(sdkSource)!=null){
            return sdkMap.get(sdkSource);
        }
        SensorsAnalyticsSDK.initSDK(context, sdkConfig);
        ITrackService itrack = new TrackServiceEmptyImplementation(context, sdkConfig);
        itrack.init(sdkSource,sdkVersion);
        sdkMap.put(sdkSource,itrack);
        return itrack;
    }
    private static Map<String,ITrackService> sdkMap = new HashMap<>();
}
