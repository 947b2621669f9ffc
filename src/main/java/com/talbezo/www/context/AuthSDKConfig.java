package com.talbezo.www.context;

/**
 * The host's settings, set by init.
 */
public class AuthSDKConfig {
    public static String AppId = "";
    public static String AppSecret = "";
    public static boolean isDebug;
}
