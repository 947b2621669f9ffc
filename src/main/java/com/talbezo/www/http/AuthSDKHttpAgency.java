/*
 * Sends the auth SDK's HTTP calls (auth, login, platform bind and unbind, platform list, bind
 * reward) through one shared FtRetrofit connection that is built on the first getInstance. Each
 * public call runs makeSign first, which puts a fresh timestamp header and an MD5 sign header on
 * that shared connection. It then hands the parameters, the caller's callback and a numeric handle
 * tag to the FTAAuthServiceApi proxy. The connection, API proxy, sign helper and singleton are
 * static state set up together once. An exception thrown while sending reaches the caller's
 * callback as code 404 instead of being thrown.
 */
package com.talbezo.www.http;

import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.context.AuthSDKConfig;
import com.jalmenex.www.utils.LogUtil;
import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.FtRetrofit;
import com.ftcomm.www.http.IFtHttpCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthSDKHttpAgency {

    /**
     * 签名方式
     */
    private static HeaderSignWay signWay;

    public static String getHttpUrl() {
        return httpUrl;
    }

    /**
     * 请求的url
     */
    public static String httpUrl = "";


    /**
     * Retrofit请求
     */
    private static FtRetrofit mFTRetrofit;


    private static FTAAuthServiceApi api;

    private static volatile AuthSDKHttpAgency mAuthSDKHttpAgency;

    private AuthSDKHttpAgency() {
    }

    public static AuthSDKHttpAgency getInstance() {
        synchronized (AuthSDKHttpAgency.class) {

            // httpUrl is refreshed from AuthConstant on every call, but the connection below is
            // built from it only when the instance is first created. A later environment change
            // therefore shows in getHttpUrl() and the log, not in the server actually called.
            httpUrl = AuthConstant.getSdkEnvironment();
            if (mAuthSDKHttpAgency == null) {
                // This already runs inside the outer class lock, so this lock and the second null
                // check only re-enter the same monitor; creation still happens once.
                synchronized (AuthSDKHttpAgency.class) {
                    if (mAuthSDKHttpAgency == null) {
                        mAuthSDKHttpAgency = new AuthSDKHttpAgency();
                        try {
                            signWay = new HeaderSignWay();
                            // The connect timeout is 100000 ms and the read timeout 10000 ms.
                            // FTAAuthServiceApiHeader supplies the fixed headers, and the aspect
                            // callback only logs each request.
                            mFTRetrofit = FtRetrofit.getConnection(getHttpUrl())
                                    .setConnectTimeoutMills(100000)
                                    .setReadTimeoutMills(10000)
                                    .addHttpHeader(FTAAuthServiceApiHeader.getInstance())
                                    .setmAspectResponse(new IFtHttpCallBack() {
                                        @Override
                                        public void onResponse(int code, FtRequest ftRequest, FtResponse ftResponse, String msg) {
                                            LogUtil.print("AuthSDKHttpAgency Request msg : : " + ftRequest);
                                        }
                                    });
                            // creatService yields the proxy that turns FTAAuthServiceApi's
                            // annotated methods into POST requests on this connection.
                            api = mFTRetrofit.creatService(FTAAuthServiceApi.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Clearing the instance makes this call return null and lets the next
                            // getInstance retry the whole setup, so callers must handle a null
                            // result.
                            mAuthSDKHttpAgency = null;
                        }
                    }
                }
            }

            LogUtil.print("AuthSDKHttpAgency请求接口: " + getHttpUrl());
            return mAuthSDKHttpAgency;
        }
    }


    /**
     * 授权
     *
     * @param auth_code
     * @param open_id
     * @param ext
     * @param iFtHttpCallBack
     */
    public void auth(int third_platform, String auth_code, String open_id, JSONObject ext, IFtHttpCallBack iFtHttpCallBack) {
        try {
            // Signing must come first because the timestamp and sign headers are set on the shared
            // connection this request is about to use.
            this.makeSign();
            // 5001 is the handle tag sent along with this request; each method here passes its own
            // value.
            this.api.auth(third_platform, auth_code, open_id, ext, iFtHttpCallBack, 5001);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from a null api after failed setup, reaches the caller
            // as code 404 with a null request and response, so callbacks cannot assume a response
            // object.
            iFtHttpCallBack.onResponse(404, null, null, "error: http is Exception");
        }
    }

    /**
     * 登录
     *
     * @param betta_id
     * @param iFtHttpCallBack
     */
    public void login(String betta_id, IFtHttpCallBack iFtHttpCallBack) {
        try {
            this.makeSign();
            this.api.login(betta_id, iFtHttpCallBack, 5002);
        } catch (Exception e) {
            e.printStackTrace();
            iFtHttpCallBack.onResponse(404, null, null, "error: http is Exception");
        }
    }

    public void loginChange(String betta_id, IFtHttpCallBack iFtHttpCallBack) {
        try {
            this.makeSign();
            // This hits the same /sdk/login endpoint as login; only the handle tag 50021 differs.
            this.api.login(betta_id, iFtHttpCallBack, 50021);
        } catch (Exception e) {
            e.printStackTrace();
            iFtHttpCallBack.onResponse(404, null, null, "error: http is Exception");
        }
    }

    /**
     * 平台绑定
     *
     * @param auth_code
     * @param open_id
     * @param betta_id
     * @param ext
     * @param iFtHttpCallBack
     */
    public void bind(int third_platform, String auth_code, String open_id, String betta_id, JSONObject ext, IFtHttpCallBack iFtHttpCallBack) {
        try {
            this.makeSign();
            // force_bind is false here; bindForce sends the same request with true and tag 50031.
            this.api.bind(third_platform, auth_code, open_id, betta_id, false, ext, iFtHttpCallBack, 5003);
        } catch (Exception e) {
            e.printStackTrace();
            iFtHttpCallBack.onResponse(404, null, null, "error: http is Exception");
        }
    }

    /**
     * 强制替换
     *
     * @param auth_code
     * @param open_id
     * @param betta_id
     * @param ext
     * @param iFtHttpCallBack
     */
    public void bindForce(int third_platform, String auth_code, String open_id, String betta_id, JSONObject ext, IFtHttpCallBack iFtHttpCallBack) {
        try {
            this.makeSign();
            this.api.bind(third_platform, auth_code, open_id, betta_id, true, ext, iFtHttpCallBack, 50031);
        } catch (Exception e) {
            e.printStackTrace();
            iFtHttpCallBack.onResponse(404, null, null, "error: http is Exception");
        }
    }

    /**
     * 平台解绑
     *
     * @param thrid_platform
     * @param betta_id
     * @param iFtHttpCallBack
     */
    public void unbind(int thrid_platform, String betta_id, IFtHttpCallBack iFtHttpCallBack) {
        try {
            this.makeSign();
            this.api.unbind(thrid_platform, betta_id, iFtHttpCallBack, 5004);
        } catch (Exception e) {
            e.printStackTrace();
            iFtHttpCallBack.onResponse(404, null, null, "error: http is Exception");
        }
    }


    /**
     * 平台列表
     *
     * @param iFtHttpCallBack
     */
    public void platform(IFtHttpCallBack iFtHttpCallBack) {
        try {
            this.makeSign();
            this.api.platform(iFtHttpCallBack, 5005);
        } catch (Exception e) {
            e.printStackTrace();
            iFtHttpCallBack.onResponse(404, null, null, "error: http is Exception");
        }
    }


    public void bind_reward(String betta_id, String appuserid, IFtHttpCallBack iFtHttpCallBack) {
        try {
            this.makeSign();
            this.api.bind_reward(betta_id, appuserid, iFtHttpCallBack, 5007);
        } catch (Exception e) {
            e.printStackTrace();
            iFtHttpCallBack.onResponse(404, null, null, "error: http is Exception");
        }
    }

    private void makeSign() {
        if (mFTRetrofit != null && signWay != null) {

            // This is seconds since the epoch as text, e.g. 1700000000123 ms gives "1700000000".
            // The same string goes into the signed map and the timestamp header, so the two always
            // match.
            String time = System.currentTimeMillis() / 1000 + "";
            Map<String, String> params = new HashMap();

            // Only the three values are hashed, not their keys: getSign(Map) sorts them as strings
            // and joins them with "|". So appid "7", time "1700000000" and secret "k" give the MD5
            // of "1700000000|7|k".
            params.put("appid", AuthSDKConfig.AppId);
            params.put("time", time);
            // The secret enters the hash input here but is not sent as a header of its own.
            params.put("appsecett", AuthSDKConfig.AppSecret);

            mFTRetrofit.addHttpHeader("timestamp", time);
            mFTRetrofit.addHttpHeader("sign", signWay.getSign(params));
        } else {
            // No headers are added in this case, and the calling method still goes on to the api
            // call.
            LogUtil.e("AuthSDKHttpAgency sing error !");
        }
    }
}
