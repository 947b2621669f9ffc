/*
 * Keys written into the common and event maps, the two log modes, and the server address used when
 * the analytics library starts.
 */
package com.jalmenex.www.base;

/**
 * FTA 常量值
 */

public class FTAConstant {

    public enum LogMode {
        D, U
    }

    //FTA SDK版本
    public static final String EVENT_FTA_TRACK_SDK_VERSION = "track_sdk_version";
    //模块名称
    public static final String EVENT_FTA_SDK_NAME = "sdk_source";
    //模块版本
    public static final String EVENT_FTA_SDK_VERSION = "sdk_version";
    //商户ID
    public static final String EVENT_FTA_APP_ID = "app_id";
    //用户ID
    public static final String EVENT_FTA_USER_ID = "user_id";


    /**
     * The only property key the analytics library receives per event.
     */
    public static final String EVENT_FTA_DATA = "fta_data";

    //神策后台地址
    public static final String SA_SERVER_URL = "https://stats.example/";
}
