/*
 * Supplies the fixed request headers, an app ID read from WELVIMEX.appId and an SDK version
 * string, through one lazily created instance.
 */
package com.welvimex.www.http;

import com.ftcomm.www.http.IFtHttpHeader;
import com.welvimex.www.WELVIMEX;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求头
 */
public class HttpServiceHeader implements IFtHttpHeader {
    /**
     * A shared static map that init() fills once; getHeader hands out this same map, so any change
     * a caller makes is seen by every later request.
     */
    private static Map<String, String> headers = new HashMap<>();
    private static HttpServiceHeader mHttpServiceHeader;


    private HttpServiceHeader() {}

    /**
     * 获取实例，并初始化mHttpServiceHeader中的基础参数
     *
     * @return 实例
     */
    public static synchronized HttpServiceHeader getInstance() {
        if (mHttpServiceHeader == null){
            mHttpServiceHeader = new HttpServiceHeader();
            // init runs only when the instance is first created, and getHeader needs an instance,
            // so the headers are filled before they are read; appId is read at this moment, so it
            // must be set before the first getInstance call.
            init();
        }
        return mHttpServiceHeader;
    }

    private static synchronized void init() {
        try {
            headers.put("Brinedor-App-ID", WELVIMEX.appId);
            headers.put("Brinedor-Sdk-Version", "6.0.4");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized Map<String, String> getHeader() {
        return HttpServiceHeader.headers;
    }
}
