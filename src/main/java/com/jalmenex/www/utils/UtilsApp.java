/*
 * Reads the host app's version name from the package manager.
 */
package com.jalmenex.www.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */

public class UtilsApp {

    //获取应用的版本名称，取不到时返回空字符串
    public static String getVersionName(Context context) {
        // Looks up this context's own package with flags 0; a NameNotFoundException is printed and
        // turned into "".
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
