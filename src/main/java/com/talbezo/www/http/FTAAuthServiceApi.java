package com.talbezo.www.http;

import com.ftcomm.www.http.IFtHttpCallBack;
import com.ftcomm.www.http.annotation.HttpCallback;
import com.ftcomm.www.http.annotation.HttpHandleTag;
import com.ftcomm.www.http.annotation.HttpKeyName;
import com.ftcomm.www.http.annotation.HttpPost;

import org.json.JSONObject;

public interface FTAAuthServiceApi {

    /**
     * 授权
     *
     * @param auth_code        auth_code
     * @param open_id          open_id
     * @param back             回调
     * @param handleHttpStatus 添加信息
     */

    @HttpPost("/sdk/auth")
    void auth(
            @HttpKeyName("third_platform") int third_platform,
            @HttpKeyName("auth_code") String auth_code,
            @HttpKeyName("open_id") String open_id,
            @HttpKeyName("ext") JSONObject ext,
            @HttpCallback("") IFtHttpCallBack back,
            @HttpHandleTag int handleHttpStatus);


    /**
     * 登录
     *
     * @param back             回调
     * @param handleHttpStatus 添加信息
     */
    @HttpPost("/sdk/login")
    void login(
            @HttpKeyName("betta_id") String bettaId,
            @HttpCallback("") IFtHttpCallBack back,
            @HttpHandleTag int handleHttpStatus);

    /**
     * 账户绑定
     *
     * @param authcode         auth_code
     * @param openid           open_id
     * @param back             回调
     * @param handleHttpStatus 添加信息
     */
    @HttpPost("/sdk/platform/bind")
    void bind(
            @HttpKeyName("third_platform") int third_platform,
            @HttpKeyName("auth_code") String authcode,
            @HttpKeyName("open_id") String openid,
            @HttpKeyName("betta_id") String betta_id,
            @HttpKeyName("force_bind") boolean forcebind,
            @HttpKeyName("ext") JSONObject ext,
            @HttpCallback("") IFtHttpCallBack back,
            @HttpHandleTag int handleHttpStatus);

    /**
     * 账户解绑
     *
     * @param betta_id         betta_id
     * @param back             回调
     * @param handleHttpStatus 添加信息
     */
    @HttpPost("/sdk/platform/unbind")
    void unbind(
            @HttpKeyName("third_platform") int third_platform,
            @HttpKeyName("betta_id") String betta_id,
            @HttpCallback("") IFtHttpCallBack back,
            @HttpHandleTag int handleHttpStatus);

    /**
     * 获取账户绑定平台
     *
     * @param back             回调
     * @param handleHttpStatus 添加信息
     */
    @HttpPost("/sdk/platform")
    void platform(@HttpCallback("") IFtHttpCallBack back,
                  @HttpHandleTag int handleHttpStatus);

    /**
     * 绑定奖励回调
     *
     * @param betta_id         betta_id
     * @param app_user_id      app_user_id
     * @param back             回调
     * @param handleHttpStatus 添加信息
     */
    @HttpPost("/sdk/bind_reward/callback")
    void bind_reward(
            @HttpKeyName("betta_id") String betta_id,
            @HttpKeyName("app_user_id") String app_user_id,
            @HttpCallback("") IFtHttpCallBack back,
            @HttpHandleTag int handleHttpStatus);

}
