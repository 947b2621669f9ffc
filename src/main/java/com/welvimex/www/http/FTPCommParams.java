/*
 * Supplies the app-level common parameters for every request: system, package name, app version,
 * app ID and time. The map is filled once on the first getInstance, and afterwards only "time"
 * changes.
 */
package com.welvimex.www.http;

import android.content.Context;

import com.ftcomm.www.http.IFtHttpCommParams;
import com.jalmenex.www.utils.UtilsApp;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class FTPCommParams implements IFtHttpCommParams {

    private static FTPCommParams mFTCommParams;
    /**
     * Shared static map, returned by reference from getParams.
     */
    private static Map<String, Object> commParams = new HashMap<String, Object>();

    private FTPCommParams(){

    }

    public synchronized static FTPCommParams getInstance(Context context) {
        if (mFTCommParams == null) {
            mFTCommParams = new FTPCommParams();
            initCommParams(context);
        }
        return mFTCommParams;
    }

    /**
     * 获取包名、app_id、app版本、系统、时间等公共参数
     * @return Map
     */
    @Override
    public synchronized Map<String, Object> getParams() {
        // Seconds are computed by integer division of milliseconds, for example 1234567 ms gives
        // "1234".
        commParams.put("time", (System.currentTimeMillis()/1000) + "");
        return commParams;
    }

    /**
     * 初始化
     */
    private static void initCommParams(Context context) {
        // Uses WELVIMEX.appContext. A throw skips the keys after it.
        try {
            commParams.put("system", "1");// 请求报文固定添加键值对，system，值为1
            commParams.put("package_name", WELVIMEX.appContext.getPackageName());
            commParams.put("appver", UtilsApp.getVersionName(WELVIMEX.appContext));
            commParams.put("app_id", FTPConfig.getInstance(WELVIMEX.appContext).getFTP().getAppId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
