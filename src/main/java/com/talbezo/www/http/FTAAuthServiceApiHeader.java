/*
 * Supplies the fixed HTTP headers (content type, app ID, SDK version, app version) that the auth
 * connection attaches to its requests. A single lazily created instance fills a static map on the
 * first getInstance, and getHeader hands out that same map, so the static setters change what
 * later requests send.
 */
package com.talbezo.www.http;

import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.context.AuthSDKConfig;
import com.ftcomm.www.http.IFtHttpHeader;

import java.util.HashMap;
import java.util.Map;

public class FTAAuthServiceApiHeader implements IFtHttpHeader {

    private static FTAAuthServiceApiHeader mHttpServiceHeader;

    private static Map<String, String> headers = new HashMap<>();

    private static String appId = "";

    private static String sdkVersion = "";

    private static String appVersion = "";

    private FTAAuthServiceApiHeader() {
    }

    public static synchronized FTAAuthServiceApiHeader getInstance() {
        if (mHttpServiceHeader == null) {
            mHttpServiceHeader = new FTAAuthServiceApiHeader();
            // init runs only when the first instance is created, so a setter called before then is
            // overwritten here by the AuthSDKConfig and AuthConstant values.
            init();
        }
        return mHttpServiceHeader;
    }

    private static synchronized void init() {
        try {
            headers.put("Content-Type", "application/json");
            headers.put("Brinedor-App-ID", AuthSDKConfig.AppId);
            headers.put("Brinedor-Sdk-Version", "1.3.0");
            headers.put("Brinedor-App-Version", AuthConstant.APP_VERSION_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public synchronized Map<String, String> getHeader() {
        // The live map is returned rather than a copy, which is how setter changes reach requests
        // built afterwards.
        return headers;
    }

    public static void setAppId(String appId) {
        FTAAuthServiceApiHeader.appId = appId;
        headers.put("Brinedor-App-ID", appId);
    }


    public static void setSdkVersion(String sdkVersion) {
        FTAAuthServiceApiHeader.sdkVersion = sdkVersion;
        headers.put("Brinedor-Sdk-Version", sdkVersion);
    }


    public static void setAppVersion(String appVersion) {
        FTAAuthServiceApiHeader.appVersion = appVersion;
        headers.put("Brinedor-App-Version", appVersion);
    }

}
