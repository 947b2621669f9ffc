/*
 * Starts the SensorsDataAPI library at most once per process, whatever context or config later
 * callers pass.
 */
package com.jalmenex.www.thirdsdk;

import android.content.Context;

import com.jalmenex.www.FTAConfigOptions;
import com.jalmenex.www.base.FTAConstant;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * 描述本类主要功能：
 *      初始化主流 SDK，
 */

public class SensorsAnalyticsSDK {

    private static boolean isInit;//是否初始化

    //初始化 SDK 
    public static synchronized void initSDK(Context context, FTAConfigOptions sdkConfig){
        // The flag and the synchronized method make repeat calls from the singleton and per-source
        // trackers do nothing.
        if (isInit) {
            return;
        }
        SAConfigOptions saConfigOptions = new SAConfigOptions(FTAConstant.SA_SERVER_URL);
        saConfigOptions.enableLog(false);
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
                
        isInit = true;
    }
}
