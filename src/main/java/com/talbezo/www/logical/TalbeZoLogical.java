/*
 * Singleton that runs a third-party sign-in, bind, unbind, reward-report and share flow for a host
 * app, and reports results to a typed TalbeZoListener or a string-based TalbeZoJsonListener. init
 * must run first: it stores the app credentials in AuthSDKConfig, creates the shared-preferences
 * helper and takes the HTTP agency, and later calls rely on all three. Public entry points either
 * start AuthActivity or AuthLoginActivity with a serialized UserInfoInternalBean, or send a
 * request through AuthSDKHttpAgency with this object as the callback. onResponse sorts each reply
 * by HTTP code. handleSuccessfulResponse then updates the state held by AuthDataUtil by handle
 * tag, and afterwards notifies the open IAuthView if one is set, or otherwise the host listeners
 * on the main thread. The activities report back through the view* methods, which lead to the same
 * requests or callbacks.
 */
package com.talbezo.www.logical;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.ThirdAuthBean;
import com.talbezo.www.bean.UserInfoBean;
import com.talbezo.www.bean.UserInfoInternalBean;
import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.context.AuthSDKConfig;
import com.talbezo.www.http.AuthSDKHttpAgency;
import com.talbezo.www.http.response.ResponseAuth;
import com.talbezo.www.http.response.ResponseLogin;
import com.talbezo.www.listeners.TalbeZoListener;
import com.talbezo.www.listeners.TalbeZoShareListener;
import com.talbezo.www.ui.AuthActivity;
import com.talbezo.www.ui.AuthLoginActivity;
import com.talbezo.www.ui.BasePlatform;
import com.talbezo.www.ui.IAuthView;
import com.talbezo.www.unity.TalbeZoJsonListener;
import com.talbezo.www.unity.TalbeZoShareJsonListener;
import com.talbezo.www.utils.AuthDataUtil;
import com.jalmenex.www.utils.UtilsApp;
import com.jalmenex.www.utils.LogUtil;
import com.talbezo.www.utils.SharedPreferencesHelper;
import com.talbezo.www.utils.ThirdTrackUtil;
import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.FtRetrofit;
import com.ftcomm.www.http.IFtHttpCallBack;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the listener the host sees, whose on* methods forward to the stored listeners, and
 * as the HTTP callback for the requests it sends.
 */
public class TalbeZoLogical implements TalbeZoListener, IFtHttpCallBack {

    /**
     * Activity from the latest init call that got past the isInit check; viewLogout passes it to
     * logout as the context for AuthDataUtil.
     */
    private Activity mInitActivity;
    /**
     * The public init overloads set exactly one of these two and leave the other null, and each
     * result method checks both for null before calling.
     */
    private TalbeZoListener listener;
    private TalbeZoJsonListener listenerJson;
    /**
     * Set true only at the end of a successful init. A call that failed validation or could not
     * get the HTTP agency can therefore be repeated, while any call after success returns at once.
     */
    private boolean isInit;
    private boolean isDebug;

    /**
     * Bound to the main looper, so results produced on whatever thread calls the on* methods reach
     * the host listeners on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AuthSDKHttpAgency httpAgency;
    /**
     * While non-null, response handling reports to this view instead of the host listeners; it is
     * set and cleared only through setIAuthView.
     */
    private IAuthView iAuthView;
    private ResponseAuth responseAuth;
    private UserInfoBean userInfoBean;

    /**
     * Static and created once, on the first init that passes validation, from the init activity.
     * signIn, bindPost, showBind and viewAuth read from it, so they need init to have reached that
     * point first.
     */
    private static volatile SharedPreferencesHelper mSharedPreferencesHelper;

    private TalbeZoLogical() {
    }

    /**
     * The holder builds INSTANCE when getInstance first touches it, and JVM class initialization
     * makes that creation happen once even under concurrent calls.
     */
    private static class TalbeZoLogicalHolder {
        private static final TalbeZoLogical INSTANCE = new TalbeZoLogical();
    }

    public static TalbeZoLogical getInstance() {
        return TalbeZoLogicalHolder.INSTANCE;
    }

    /**
     * Typed-listener entry point; it passes null for the JSON listener.
     */
    public void init(Activity activity, String appId, String appSecret, boolean isDebug, TalbeZoListener listener) {
        init(activity, appId, appSecret, isDebug, listener, null);
    }

    /**
     * String-based entry point; it passes null for the typed listener, so every host callback
     * arrives as JSON text or "".
     */
    public void init(Activity activity, String appId, String appSecret, boolean isDebug, TalbeZoJsonListener listenerJson) {
        init(activity, appId, appSecret, isDebug, null, listenerJson);
    }

    private void init(Activity activity, String appId, String appSecret, boolean isDebug, TalbeZoListener listener, TalbeZoJsonListener listenerJson) {
        // A second call after a successful init is ignored, including its new listener and
        // credentials.
        if (isInit) {
            return;
        }
        // These fields and AuthSDKConfig are written before the credentials are checked, so a
        // rejected call still replaces the listeners that will receive its failure.
        mInitActivity = activity;
        this.listener = listener;
        this.listenerJson = listenerJson;
        this.isDebug = isDebug;
        AuthSDKConfig.AppId = appId;
        AuthSDKConfig.AppSecret = appSecret;
        AuthSDKConfig.isDebug = isDebug;
        LogUtil.setDebug(isDebug);
        // If a user record is already stored, its app user id goes to tracking before the init
        // event is sent; any exception here is only printed, so init continues.
        try {
            //埋点初始化
            UserInfoBean userInfoBean = AuthDataUtil.getUserInfoBean();
            if (userInfoBean != null && !TextUtils.isEmpty(userInfoBean.getAppUserId())) {
                ThirdTrackUtil.getInstance().updateUserId(userInfoBean.getAppUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ThirdTrackUtil.getInstance().track(AuthConstant.Track.auth_sdk_ini, null, null, null);

        // An empty app id, or after it an empty secret, reports failure through onInitResult and a
        // failed init track, and leaves isInit false.
        if (TextUtils.isEmpty(appId)) {
            ErrorBean errorBean = new ErrorBean(AuthConstant.AuthError.parameter_appid);
            onInitResult(false, errorBean);
            ThirdTrackUtil.getInstance().trackInit(AuthConstant.Track.auth_sdk_ini, false, errorBean);
            return;
        }

        if (TextUtils.isEmpty(appSecret)) {
            ErrorBean errorBean = new ErrorBean(AuthConstant.AuthError.parameter_appSecret);
            onInitResult(false, errorBean);
            ThirdTrackUtil.getInstance().trackInit(AuthConstant.Track.auth_sdk_ini, false, errorBean);
            return;
        }
        LogUtil.showToast(activity, "TalbeZo 【Debug模式】 上线前请关闭！！！\n" + "版本：1.3.0");
        Log.i("[TalbeZo]", "TalbeZo Version ：1.3.0");

        AuthConstant.APP_VERSION_NAME = UtilsApp.getVersionName(activity);
        LogUtil.print("TalbeZoLogical : init");

        if (mSharedPreferencesHelper == null) {
            mSharedPreferencesHelper = new SharedPreferencesHelper(activity);
        }
        // The stored auth and login replies are read back as JSON. On a fresh install the default
        // "" makes Gson return null, so both fields can be null after init.
        String responseAuthJson = (String) mSharedPreferencesHelper.getSharedPreference("SP_HTTP_AUTH", "");
        responseAuth = new Gson().fromJson(responseAuthJson, ResponseAuth.class);
        String userInfoJson = (String) mSharedPreferencesHelper.getSharedPreference("SP_HTTP_LOGIN", "");
        this.userInfoBean = new Gson().fromJson(userInfoJson, UserInfoBean.class);

        // If the agency singleton is null, init fails with auth_init_http before the platform
        // request is sent and before isInit is set.
        httpAgency = AuthSDKHttpAgency.getInstance();
        if (httpAgency == null) {
            onInitResult(false, new ErrorBean(AuthConstant.AuthError.auth_init_http));
            return;
        }
        // Sends the platform-list request without waiting; its reply is handled later in
        // onResponse and stored through AuthDataUtil.updatePlatformBean.
        platform(this);//更新渠道
        // onInitResult only posts to the handler. When init runs on the main thread, the host
        // therefore sees success only after the remaining steps below have finished.
        onInitResult(true, null);
        // Resends a pending bind-reward report for the stored user if one was left in preferences.
        retryBindReward();//重试奖励上报
        isInit = true;
        ThirdTrackUtil.getInstance().trackInit(AuthConstant.Track.auth_sdk_ini, true, null);
        LogUtil.print("TalbeZoLogical : init version 1.3.0");
    }

    /**
     * 授权登录
     *
     * @param platform 第三方平台
     */
    public void signIn(Activity activity, AuthConstant.Platform platform) {
        // A null platform, or one that AuthConstant.Platform.isContain rejects, fails with
        // auth_platform through onSignInResult.
        if (platform == null || !AuthConstant.Platform.isContain(platform)) {
            onSignInResult(null, new ErrorBean(AuthConstant.AuthError.auth_platform));
            return;
        }
        // Anonymous sign-in needs no screen. With no stored auth reply it asks the server to
        // authorize with an empty token and user id; otherwise it logs in again with the stored
        // betta id. Both replies come back to onResponse, where an auth reply leads on into a
        // login.
        if (platform.equals(AuthConstant.Platform.Anonymously)) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_anonymously, null, null, null);
            if (!mSharedPreferencesHelper.contain("SP_HTTP_AUTH")) {
                authPost(platform.getIndex(), "", "", null, this);
            } else {
                String sharedPreference = (String) mSharedPreferencesHelper.getSharedPreference("SP_HTTP_AUTH", "");
                ResponseAuth responseAuth = new Gson().fromJson(sharedPreference, ResponseAuth.class);
                String bettaId = responseAuth.getBettaId();
                loginPost(bettaId, false, this);
            }
        } else {
            // Every other platform is handled by AuthActivity for that single platform, without
            // the chooser UI.
            authAndLogin(activity, false, platform);
        }
    }

    /**
     * Starts AuthActivity in bind mode for one platform. The checks run in order: platform, then
     * activity, then AuthDataUtil.isAuth. Each failure is tracked and sent to onBindResult with
     * its own error.
     */
    public void bindPost(Activity activity, AuthConstant.Platform platform) {
        if (platform == null || !AuthConstant.Platform.isContain(platform)) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_platform, null, null, new ErrorBean(AuthConstant.AuthError.auth_platform));
            onBindResult(null, new ErrorBean(AuthConstant.AuthError.auth_platform));
            return;
        }

        if (activity == null){
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_platform, null, null, new ErrorBean(AuthConstant.AuthError.parameter_activity));
            onBindResult(null, new ErrorBean(AuthConstant.AuthError.parameter_activity));
            return;
        }

        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_platform, null, null, null);
        if (!AuthDataUtil.isAuth()){
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_platform, null, null, new ErrorBean(AuthConstant.AuthError.bind));
            onBindResult(null, new ErrorBean(AuthConstant.AuthError.bind));
            return;
        }

        // The bean tells AuthActivity that it came from the bind entrance, shows no chooser, uses
        // SdkType.bind and carries the stored login reply as the current user.
        UserInfoInternalBean userInfoInternalBean = new UserInfoInternalBean();
        userInfoInternalBean.setUI(false);
        userInfoInternalBean.setEntrance(AuthConstant.Entrance.bind);

        Intent intent = new Intent(activity, AuthActivity.class);
        userInfoInternalBean.setPlatform(platform == null ? -1 : platform.getIndex());
        Bundle bundle = new Bundle();
        userInfoInternalBean.setSdkType(AuthConstant.SdkType.bind);
        // Reads mSharedPreferencesHelper, so init must have passed validation earlier.
        String userInfoJson = (String) mSharedPreferencesHelper.getSharedPreference("SP_HTTP_LOGIN", "");
        UserInfoBean userInfoBean = new Gson().fromJson(userInfoJson, UserInfoBean.class);
        userInfoInternalBean.setUserInfoBean(userInfoBean);
        bundle.putSerializable("bundle_UserInfoInternalBean", userInfoInternalBean);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Unbinds a platform directly over HTTP. The start is tracked before any check, and each
     * failure is reported through onUnbindResult.
     */
    public void unbindPost(Activity activity, AuthConstant.Platform platform) {
        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_unbind_platform, null, null, null);
        if (platform == null || !AuthConstant.Platform.isContain(platform)) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_unbind_platform, null, null, new ErrorBean(AuthConstant.AuthError.auth_platform));
            onUnbindResult(null, new ErrorBean(AuthConstant.AuthError.auth_platform));
            return;
        }
        if (!AuthDataUtil.isAuth()) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_unbind_platform, platform.getIndex(), null, new ErrorBean(AuthConstant.AuthError.bind));
            onUnbindResult(null, new ErrorBean(AuthConstant.AuthError.bind));
            return;
        } else {
            // Even when isAuth holds, an empty betta id in the stored auth reply ends the call
            // with the same bind error.
            if (TextUtils.isEmpty(AuthDataUtil.getResponseAuth().getBettaId())) {
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_unbind_platform, platform.getIndex(), null, new ErrorBean(AuthConstant.AuthError.bind));
                onUnbindResult(null, new ErrorBean(AuthConstant.AuthError.bind));
                return;
            } else {
                // The reply is handled in onResponse and reported through onUnbindResult, or to
                // the view if one is open.
                unbindPost(platform.getIndex(), AuthDataUtil.getResponseAuth().getBettaId(), this);
            }
        }
    }

    /**
     * 刷新当前玩家
     */
    public void refreshCurrentUser(Activity activity) {
        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_refresh_user, null, null, null);
        // Without a stored authorization, the refresh fails with the bind error through
        // onSignInResult.
        if (!AuthDataUtil.isAuth()) {
            onSignInResult(null, new ErrorBean(AuthConstant.AuthError.bind));//未登录
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_refresh_user, null, null, new ErrorBean(AuthConstant.AuthError.bind));
            return;
        } else {
            // Repeats the automatic login with the stored betta id; a successful reply stores the
            // returned user and passes it to onSignInResult.
            loginPost(AuthDataUtil.getResponseAuth().getBettaId(), false, this);
        }
    }

    /**
     * 读取账号冲突玩家信息
     */
    public String getConflictUser(Activity activity) {
        // Returns the conflict account info kept by AuthDataUtil, which handleSuccessfulResponse
        // stores when a bind reply has code 10001 or 10002; the context is set first so the lookup
        // can read preferences.
        AuthDataUtil.setContext(activity);
        return AuthDataUtil.getConflictUserInfoJson();
    }

    /**
     * Shared launcher for signIn and the chooser UI. Without UI, the platform must pass isContain.
     * A null activity is tracked under the show-UI or the sign-in event, depending on showUI, and
     * is reported through onSignInResult. showUI true opens AuthLoginActivity; false opens
     * AuthActivity for that one platform.
     */
    public void authAndLogin(Activity activity, boolean showUI, AuthConstant.Platform platform) {
        if (!showUI) {
            if (!AuthConstant.Platform.isContain(platform)) {
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_platform, null, null, new ErrorBean(AuthConstant.AuthError.auth_platform));
                onSignInResult(null, new ErrorBean(AuthConstant.AuthError.auth_platform));
                return;
            }
        }
        if (activity == null) {
            if (showUI) {
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_show_auth_ui, null, null, new ErrorBean(AuthConstant.AuthError.parameter_activity));
            } else {
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_platform, null, null, new ErrorBean(AuthConstant.AuthError.parameter_activity));
            }
            onSignInResult(null, new ErrorBean(AuthConstant.AuthError.parameter_activity));
            return;
        }
        UserInfoInternalBean userInfoInternalBean = new UserInfoInternalBean();
        userInfoInternalBean.setUI(showUI);
        userInfoInternalBean.setEntrance(AuthConstant.Entrance.auth);

        Intent intent = null;
        if (showUI) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_show_auth_ui, null, null, null);
            intent = new Intent(activity, AuthLoginActivity.class);
        } else {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_platform, null, null, null);
            intent = new Intent(activity, AuthActivity.class);
            userInfoInternalBean.setPlatform(platform == null ? -1 : platform.getIndex());
        }

        Bundle bundle = new Bundle();
        // SdkType comes from stored state. Authorized and logged in gives bind from the chooser
        // and auth for a direct platform; authorized but not logged in gives login; otherwise
        // auth. For example, on a first launch with neither stored, the activity opens in auth
        // mode.
        if (AuthDataUtil.isAuth() && AuthDataUtil.isLogin()) {
            if (showUI) {
                userInfoInternalBean.setSdkType(AuthConstant.SdkType.bind);
            } else {
                userInfoInternalBean.setSdkType(AuthConstant.SdkType.auth);
            }
        } else if (AuthDataUtil.isAuth()) {
            userInfoInternalBean.setSdkType(AuthConstant.SdkType.login);
        } else {
            userInfoInternalBean.setSdkType(AuthConstant.SdkType.auth);
        }
        // The current user from AuthDataUtil, possibly null, travels with the bean in the extras
        // under "bundle_UserInfoInternalBean".
        userInfoInternalBean.setUserInfoBean(AuthDataUtil.getUserInfoBean());
        bundle.putSerializable("bundle_UserInfoInternalBean", userInfoInternalBean);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Opens AuthLoginActivity from the bind entrance with UI; a null activity fails through
     * onBindResult.
     */
    public void showBind(Activity activity) {
        if (activity == null) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_show_bind_ui, null, null, new ErrorBean(AuthConstant.AuthError.parameter_activity));
            onBindResult(null, new ErrorBean(AuthConstant.AuthError.parameter_activity));
            return;
        }
        if (activity != null) {
            //埋点

            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_show_bind_ui, null, null, null);
            UserInfoInternalBean userInfoInternalBean = new UserInfoInternalBean();
            userInfoInternalBean.setUI(true);
            userInfoInternalBean.setEntrance(AuthConstant.Entrance.bind);

            Intent intent = new Intent(activity, AuthLoginActivity.class);
            Bundle bundle = new Bundle();
            // The mode depends only on whether an auth reply is stored. With one, the screen binds
            // further platforms to the stored user; without one, it authorizes first.
            if (mSharedPreferencesHelper.contain("SP_HTTP_AUTH")) {
                // 绑定
                userInfoInternalBean.setSdkType(AuthConstant.SdkType.bind);
                String userInfoJson = (String) mSharedPreferencesHelper.getSharedPreference("SP_HTTP_LOGIN", "");
                UserInfoBean userInfoBean = new Gson().fromJson(userInfoJson, UserInfoBean.class);
                userInfoInternalBean.setUserInfoBean(userInfoBean);
            } else {
                // 授权
                userInfoInternalBean.setSdkType(AuthConstant.SdkType.auth);
            }
            bundle.putSerializable("bundle_UserInfoInternalBean", userInfoInternalBean);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 登出当前玩家
     */
    public void logout(Activity activity) {
        // Clears stored data through AuthDataUtil.reset and reports success at once, without any
        // request. The activity may be null, and then AuthDataUtil keeps whatever context it had
        // before.
        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_logout, null, null, null);
        if (activity != null) {
            AuthDataUtil.setContext(activity);
        }

        AuthDataUtil.reset();
        onLogoutResult(true, null);
    }

    /**
     * 读取当前玩家信息（在回调成功后）
     */
    public String getCurrentUser(Activity activity) {
        AuthDataUtil.setContext(activity);
        return AuthDataUtil.getUserInfoJson();
    }

    public Activity getInitActivity() {
        return mInitActivity;
    }

    /**
     * The agency is given this instance rather than callBack, so the reply always reaches
     * onResponse here.
     */
    public void authPost(int platform, String token, String userId, JSONObject ext, IFtHttpCallBack callBack) {
        httpAgency.auth(platform, token, userId, ext, this);
    }

    /**
     * Sends a bind of the third-party token and user id to the account identified by bettaId; like
     * authPost, it hands this rather than callBack to the agency.
     */
    public void bindPost(int platform, String token, String userId, String bettaId, boolean forceBind, JSONObject ext, IFtHttpCallBack callBack) {
        // forceBind chooses the forced request, as used by enforceBindToCurrentUser and
        // viewBindNew after a conflict.
        if (forceBind) {
            httpAgency.bindForce(platform, token, userId, bettaId, ext, this);
        } else {
            httpAgency.bind(platform, token, userId, bettaId, ext, this);
        }
    }

    /**
     * Unlike the other request helpers, this one passes callBack through to the agency; both
     * callers in this class pass this.
     */
    public void unbindPost(int platform, String bettaId, IFtHttpCallBack callBack) {
        httpAgency.unbind(platform, bettaId, callBack);
    }

    /**
     * Without changeLogin, this is the automatic login used after authorization, by
     * refreshCurrentUser and by anonymous sign-in; the reply always goes to this instance.
     */
    public void loginPost(String bettaId, boolean changeLogin, IFtHttpCallBack callBack) {
        // changeLogin switches to another account and is used with the conflict user's betta id.
        if (changeLogin) {
            httpAgency.loginChange(bettaId, this);
        } else {
            httpAgency.login(bettaId, this);
        }
    }

    /**
     * Sends the platform-list request with this as the callback; init calls it.
     */
    public void platform(IFtHttpCallBack callBack) {
        httpAgency.platform(this);
    }

    /**
     * Moves the session to the account found in a bind conflict. It needs the conflict auth stored
     * by a bind reply with code 10001 or 10002; without it, switch_noauth goes to onSignInResult.
     */
    public void switchToBindUser(Activity activity) {
        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_switch_to_user, null, null, null);
        if (!AuthDataUtil.isConflictUserAuth()) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_switch_to_user, null, null, new ErrorBean(AuthConstant.AuthError.switch_noauth));
            onSignInResult(null, new ErrorBean(AuthConstant.AuthError.switch_noauth));
            return;
        }

        // On the change-login reply, handleSuccessfulResponse copies the conflict auth into the
        // stored auth, deletes the conflict records and stores the returned user.
        loginPost(AuthDataUtil.getConflictUserAuth().getBettaId(), true, this);
    }

    /**
     * Repeats the last third-party bind as a forced bind onto the current account after a
     * conflict. It needs the stored auth, the conflict user info and the third-party auth bean; if
     * any of them is absent, bind_force goes to onBindResult.
     */
    public void enforceBindToCurrentUser(Activity activity) {
        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_enforce_bind, null, null, null);
        if (AuthDataUtil.isAuth()
                && AuthDataUtil.isConflictUserInfoBean()
                && AuthDataUtil.isThirdAuthBean()) {

            ResponseAuth responseAuth = AuthDataUtil.getResponseAuth();
            ThirdAuthBean thirdAuthBean = AuthDataUtil.getThirdAuthBean();
            // On code 0 the forced reply clears the conflict records and stores the returned user
            // before onBindResult receives it.
            bindPost(
                    thirdAuthBean.getPlatform(),
                    thirdAuthBean.getAcessToken(),
                    thirdAuthBean.getUserId(),
                    responseAuth.getBettaId(),
                    true,
                    thirdAuthBean.getExtJson(),
                    this);
        } else {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_enforce_bind, null, null, new ErrorBean(AuthConstant.AuthError.bind_force));
            onBindResult(null, new ErrorBean(AuthConstant.AuthError.bind_force));
        }
    }

    public boolean isDebug() {
        return isDebug;
    }


    /**
     * Synchronized, so replies that arrive on different threads are processed one at a time
     * against the shared AuthDataUtil state and iAuthView.
     */
    @Override
    public synchronized void onResponse(int code, FtRequest request, FtResponse response, String message) {
        LogUtil.print("onResponse  code : " + code + " ui :" + (this.iAuthView != null));

        // When the x-request-id header is present and non-empty it is tracked as a request result;
        // any exception while reading the headers is discarded, so it cannot stop response
        // handling.
        try {
            if (response != null
                    && response.getHeaders() != null
                    & response.getHeaders().containsKey("x-request-id")
                    && response.getHeaders().get("x-request-id").size() > 0
                    && !TextUtils.isEmpty(response.getHeaders().get("x-request-id").get(0))) {
                LogUtil.print("onResponse  code ftRequest: " + response.getHeaders().get("x-request-id").get(0));
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.request_result, null, response.getHeaders().get("x-request-id").get(0), null);

            }
        } catch (Exception e) {
        }

        // A null response is dropped without any callback, so whoever started that request hears
        // nothing.
        if (response == null) {
            //暂无处理
            return;
        }
        // Codes are checked in order: FtRetrofit.CODE_FAILED first, then 400–499 and 500–599 as
        // TalbeZoError with a fixed message, then any other non-200 code as NetworkError carrying
        // the body. For example, 404 gives TalbeZoError "sdk parameters error", while 302 gives
        // NetworkError with the body text. Only 200 reaches handleSuccessfulResponse.
        ErrorBean errorBean = new ErrorBean();
        errorBean.code = code;
        if (code == FtRetrofit.CODE_FAILED) {
            errorBean.type = AuthConstant.ErrorType.NetworkError.name();
            errorBean.message = TextUtils.isEmpty(response.getBody()) ? "" : response.getBody();
            handleFailedResponse(response, errorBean);
        } else if (400 <= code && code <= 499) {//401 400
            errorBean.type = AuthConstant.ErrorType.TalbeZoError.name();
            errorBean.message = "sdk parameters error";
            handleFailedResponse(response, errorBean);
        } else if (500 <= code && code <= 599) {//501 500 503 502
            errorBean.type = AuthConstant.ErrorType.TalbeZoError.name();
            errorBean.message = "sdk server internal error";
            handleFailedResponse(response, errorBean);
        } else if (code != 200) {
            errorBean.type = AuthConstant.ErrorType.NetworkError.name();
            errorBean.message = TextUtils.isEmpty(response.getBody()) ? "" : response.getBody();
            handleFailedResponse(response, errorBean);
        } else {
            handleSuccessfulResponse(response);
        }
    }

    /**
     * Handles HTTP 200 only. The body must be JSON with an integer "code"; "data" and "msg"
     * default to "". If the body does not parse or "code" is missing, the request fails through
     * handleFailedResponse. The first switch updates stored state by handle tag; the second
     * notifies either the host listener or the open view.
     */
    private void handleSuccessfulResponse(FtResponse response) {

        try {
            JSONObject bodyJson = new JSONObject(response.getBody());
            Gson gson = new Gson();
            String data = bodyJson.optString("data", "");
            String msg = bodyJson.optString("msg", "");

            int code = bodyJson.getInt("code");

            LogUtil.print("onResponse handleSuccessfulResponse" + " http type : " + response.getHandleTag() + " code : " + code);
            //数据处理
            switch (response.getHandleTag()) {
                // The auth reply is stored whatever its business code, because the login that
                // follows reads the betta id from it.
                case 5001://授权
                    AuthDataUtil.updateResponseAuth(data);
                    break;
                case 5003://绑定
                    //冲突
                    if (code == 10002
                            || code == 10001) {
                        AuthDataUtil.updateConflictUserInfoBean(data);
                        JSONObject jsonObject = new JSONObject(data);
                        // getString and getInt throw if either field is absent, and the
                        // JSONException catch then reports the reply through handleFailedResponse.
                        String bettaId = jsonObject.getString("betta_id"); //冲突的betta_id
                        int platform = jsonObject.getInt("platform");   //冲突的登录方式
                        JSONObject auth = new JSONObject();
                        auth.put("betta_id", bettaId);
                        auth.put("platform", platform);
                        AuthDataUtil.updateConflictUserAuth(auth.toString());
                        AuthDataUtil.updateConflictUserInfoBean(data);
                    } else if (code == 0) {
                        AuthDataUtil.updateUserInfoBean(data);
                    }
                    break;
                // Only a code-0 forced bind clears the conflict data; any other code keeps it, so
                // the conflict can still be resolved later.
                case 50031://强转绑定
                    if (code == 0) {
                        AuthDataUtil.deleConflictUser();
                        AuthDataUtil.deleConflictUserAuth();
                        AuthDataUtil.updateUserInfoBean(data);
                    }
                    break;
                // The account switch promotes the stored conflict auth to the current auth before
                // deleting it, and stores the returned user whatever the business code. The order
                // matters: reading the conflict auth after deleConflictUserAuth would find
                // nothing.
                case 50021://切换账号
                    AuthDataUtil.updateResponseAuth(AuthDataUtil.getConflictUserAuthJson());
                    AuthDataUtil.deleConflictUser();
                    AuthDataUtil.deleConflictUserAuth();
                    AuthDataUtil.updateUserInfoBean(data);
                    break;
                case 5004://解绑
                    //更新本地
                    AuthDataUtil.updateUserInfoBean(data);
                    break;
                case 5002://自动登录
                    AuthDataUtil.updateUserInfoBean(data);
                    break;
                // The reward reply updates the stored user only on code 0, and only when its
                // app_user_id equals the stored user's, so a late reply for an earlier account
                // cannot overwrite the current one.
                case 5007://绑定奖励上报
                    ResponseLogin responseLogin = new Gson().fromJson(data, ResponseLogin.class);
                    UserInfoBean userInfoBean = AuthDataUtil.getUserInfoBean();
                    if (code == 0) {//更新奖励状态
                        if (userInfoBean != null && !TextUtils.isEmpty(userInfoBean.getAppUserId()) && userInfoBean.getAppUserId().equals(responseLogin.getApp_user_id())) {
                            AuthDataUtil.updateUserInfoBean(data);
                        }
                    }
                    break;
                case 5005://渠道
                    AuthDataUtil.updatePlatformBean(data);
                    break;
            }
            // Second switch: with no view open the host listeners are called; with a view open
            // only the view is told, and the host hears later through the view* methods.
            if (iAuthView == null) {
                //回调主体
                switch (response.getHandleTag()) {
                    // An auth reply leads straight into the automatic login with the stored betta
                    // id, and the host is called only when that login returns; the view branch
                    // does the same.
                    case 5001:
                        //去自动登录
                        loginPost(AuthDataUtil.getResponseAuth().getBettaId(), false, this);
                        break;
                    // A conflict code becomes a TalbeZoError carrying the server's code and msg,
                    // after which the host can call switchToBindUser or enforceBindToCurrentUser.
                    // Any other code is reported as success with the stored user.
                    case 5003://绑定
                        //冲突
                        if (code == 10002
                                || code == 10001) {
                            ErrorBean errorBean = new ErrorBean();
                            errorBean.type = AuthConstant.ErrorType.TalbeZoError.name();
                            errorBean.code = code;
                            errorBean.message = msg;
                            onBindResult(null, errorBean);
                        } else {
                            //绑定回调
                            onBindResult(AuthDataUtil.getUserInfoBean(), null);
                        }
                        break;
                    case 50031://强转绑定
                        // A forced bind with a non-zero code is reported as a bind error.
                        if (code == 0) {
                            onBindResult(AuthDataUtil.getUserInfoBean(), null);
                        } else {
                            onBindResult(null, new ErrorBean(AuthConstant.ErrorType.TalbeZoError.name(), code, msg));
                        }
                        break;
                    // The switched account is announced as a sign-in with the user just stored.
                    case 50021://切换账号
                        onSignInResult(AuthDataUtil.getUserInfoBean(), null);
                        break;
                    case 5004://解绑
                        onUnbindResult(AuthDataUtil.getUserInfoBean(), null);
                        break;
                    case 5002://自动登录
                        onSignInResult(AuthDataUtil.getUserInfoBean(), null);
                        break;
                    // Platform-list replies never reach the host.
                    case 5005://渠道
                        AuthDataUtil.updatePlatformBean(data);
                        break;
                    // On code 0, a locally marked report only clears its mark, and only a report
                    // sent from the server flow calls onFinishRewardServerResult. Code 10011 on a
                    // non-local report removes the user's SP_BINDREWARD_ entry and reports
                    // failure, and with 10011 the local mark is removed either way. Other codes
                    // produce no callback. If no user is stored, the NullPointerException falls to
                    // the generic catch and nothing is reported.
                    case 5007://绑定奖励上报
                        UserInfoBean userInfoBean = AuthDataUtil.getUserInfoBean();
                        if (code == 0) {
                            if (AuthDataUtil.isLocal(userInfoBean.getAppUserId())) {
                                AuthDataUtil.deleIsLocal(userInfoBean.getAppUserId());
                            } else {
                                onFinishRewardServerResult(true, null);
                            }
                        } else if (code == 10011) {
                            if (!AuthDataUtil.isLocal(userInfoBean.getAppUserId())) {
                                ErrorBean errorBean = new ErrorBean();
                                errorBean.type = AuthConstant.ErrorType.TalbeZoError.name();
                                errorBean.code = code;
                                errorBean.message = !TextUtils.isEmpty(msg) ? msg : "";
                                AuthDataUtil.sharedPreferencesHelper.remove("SP_BINDREWARD_" + userInfoBean.getAppUserId());
                                onFinishRewardServerResult(false, errorBean);
                            }
                            AuthDataUtil.deleIsLocal(userInfoBean.getAppUserId());
                        }
                        break;
                }
            } else {
                //回调授权
                switch (response.getHandleTag()) {
                    // With a view open, an auth reply still goes straight into the login request,
                    // and the view hears only the login result.
                    case 5001:
                        loginPost(AuthDataUtil.getResponseAuth().getBettaId(), false, this);
                        break;
                    // A forced bind is reported to the view under tag 5003, and counts as success
                    // only on code 0.
                    case 50031:
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_result, null, null, null);
                        iAuthView.onViewBindResult(code == 0, 5003);
                        break;
                    // An account switch is shown to the view as success whatever the business
                    // code.
                    case 50021:
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_result, null, null, null);
                        iAuthView.onViewAuthResult(true, 50021);
                        break;
                    // A conflict makes the view show its re-bind choice through onBindAgainView;
                    // any other code is shown as a successful bind.
                    case 5003://绑定
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_result, null, null, null);
                        if (code == 10002
                                || code == 10001) {
                            iAuthView.onBindAgainView();
                        } else {
                            iAuthView.onViewBindResult(true, 5003);
                        }
                        break;
                    case 5004://解绑
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_unbind_result, null, null, null);
                        iAuthView.onViewBindResult(true, 5004);
                        break;
                    // Platform-list and reward replies are not passed to the view.
                    case 5002://登录
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_result, null, null, null);
                        iAuthView.onViewAuthResult(true, 5002);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handleFailedResponse(response, new ErrorBean(AuthConstant.ErrorType.TalbeZoError.name(), 200, String.valueOf(response.getBody())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a failed request to the same target that success would reach: the host listeners when
     * no view is open, the view otherwise.
     */
    private void handleFailedResponse(FtResponse response, ErrorBean errorBean) {
        if (iAuthView == null) {
            switch (response.getHandleTag()) {
                case 5001://授权
                    onSignInResult(null, errorBean);
                    break;
                case 5003://绑定
                    onBindResult(null, errorBean);
                    break;
                case 50031://强转绑定
                    onBindResult(null, errorBean);
                    break;
                case 50021://切换账号
                    onSignInResult(null, errorBean);
                    break;
                case 5004://解绑
                    onUnbindResult(null, errorBean);
                    break;
                case 5002://自动登录
                    onSignInResult(null, errorBean);
                    break;
                // A failed reward report is silent when no user is stored or when the report was
                // local; only server-flow reports reach onFinishRewardServerResult.
                case 5007://绑定奖励上报
                    UserInfoBean userInfoBean = AuthDataUtil.getUserInfoBean();
                    if (userInfoBean == null
                            || TextUtils.isEmpty(userInfoBean.getAppUserId())) {
                        return;
                    }
                    if (!AuthDataUtil.isLocal(userInfoBean.getAppUserId())) {
                        onFinishRewardServerResult(false, errorBean);
                    }
                    break;
                case 5005: //渠道
                    break;
            }
        } else {
            //回调授权
            switch (response.getHandleTag()) {
                case 5003://绑定
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_result, null, null, errorBean);
                    iAuthView.onViewBindResult(false, 5003);
                    break;
                case 50031://强转绑定
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_result, null, null, errorBean);
                    iAuthView.onViewBindResult(false, 5003);
                    break;
                // Auth, login and account-switch failures all reach the view as one failed sign-in
                // under tag 5002.
                case 5001://授权
                case 5002://登录
                case 50021://切换登录
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_result, null, null, errorBean);
                    iAuthView.onViewAuthResult(false, 5002);
                    break;
                case 5004://解绑
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_unbind_result, null, null, errorBean);
                    iAuthView.onViewBindResult(false, 5004);
                    break;
                // Reward failures, and platform-list failures, are not shown to the view.
                case 5007://绑定奖励
                    break;
            }
        }
    }

    // isLocal 为 true 时先在本地记录奖励状态，再上报服务端
    public void postBindReward(boolean isLocal) {
        LogUtil.print("<postBindReward> isLocal : " + isLocal);
        if (isLocal) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_finish_reward, null, null, null);
        } else {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_finish_reward_server, null, null, null);
        }

        // Needs an authorization and a stored user with an app user id. Otherwise a server-flow
        // call reports the bind error to the host, while a local call is only tracked.
        UserInfoBean userInfoBean = AuthDataUtil.getUserInfoBean();
        if (AuthDataUtil.isAuth()
                && userInfoBean != null
                && !TextUtils.isEmpty(userInfoBean.getAppUserId())) {

            // For a local report, the mark is written and the stored bind-reward flag set to false
            // before the request, so the reply handler recognises it as local and stays silent on
            // success.
            if (isLocal) {
                AuthDataUtil.updateIsLocal(userInfoBean.getAppUserId(), AuthDataUtil.getResponseAuth().getBettaId());
                AuthDataUtil.updateUserInfoBindReward(false);
            }
            httpAgency.bind_reward(AuthDataUtil.getResponseAuth().getBettaId(), userInfoBean.getAppUserId(), this);
        } else {
            ErrorBean errorBean = new ErrorBean(AuthConstant.AuthError.bind);
            if (!isLocal) {
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_finish_reward_server, null, null, errorBean);
                onFinishRewardServerResult(false, errorBean);
            } else {
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_finish_reward, null, null, errorBean);
            }
        }
    }

    /**
     * Runs from init; without a stored betta id and app user id it returns without doing anything.
     */
    private void retryBindReward() {
        LogUtil.print("<retryBindReward> start ");
        UserInfoBean userInfoBean = AuthDataUtil.getUserInfoBean();
        ResponseAuth responseAuth = AuthDataUtil.getResponseAuth();
        if (responseAuth == null
                || TextUtils.isEmpty(responseAuth.getBettaId())
                || userInfoBean == null
                || TextUtils.isEmpty(userInfoBean.getAppUserId())) {
            //未登录没处理
            LogUtil.print("<retryBindReward> end unnecessary");
            return;
        }

        // Scans every preference key and resends only for the key "SP_BINDREWARD_" plus the
        // current app user id; entries for other users wait until that user is current. Keys are
        // unique, so at most one request is sent.
        for (String key : AuthDataUtil.sharedPreferencesHelper.getAll().keySet()) {
            if (key.contains("SP_BINDREWARD_")) {
                if (key.equals("SP_BINDREWARD_" + userInfoBean.getAppUserId())) {
                    LogUtil.print("<retryBindReward> post");
                    httpAgency.bind_reward(responseAuth.getBettaId(), userInfoBean.getAppUserId(), this);
                }
            }
        }
    }

    /**
     * The result callbacks below, apart from onCloseUIResult, post to the main-thread handler and
     * then notify the typed listener and the JSON listener where set, tracking the result. An
     * exception thrown by a listener is caught and tracked as result_exception, so it does not
     * escape the posted task.
     */
    @Override
    public void onInitResult(boolean isOk, ErrorBean errorBean) {
        // Without a handler nothing can be posted, so the result is dropped and only a
        // result_exception track is sent.
        if (handler == null) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_init_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_init_result, null, null, errorBean);
                        listener.onInitResult(isOk, errorBean);
                    }
                    if (listenerJson != null) {
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_init_result, null, null, errorBean);
                        // The JSON listener receives "" for a null error and the ErrorBean's
                        // toString otherwise.
                        listenerJson.onInitResult(isOk, errorBean == null ? "" : errorBean.toString());
                    }
                } catch (Exception e) {
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_init_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onSignInResult(UserInfoBean userInfoBean, ErrorBean errorBean) {
        if (handler == null) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_result, null, null, errorBean);
                        listener.onSignInResult(userInfoBean, errorBean);
                    }
                    if (listenerJson != null) {
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_result, null, null, errorBean);
                        // The JSON listener gets the user JSON read again from AuthDataUtil, not a
                        // serialization of the argument; the argument only chooses between that
                        // JSON and "".
                        listenerJson.onSignInResult(userInfoBean == null ? "" : AuthDataUtil.getUserInfoJson(), errorBean == null ? "" : errorBean.toString());
                    }
                } catch (Exception e) {
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_sign_in_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onBindResult(UserInfoBean userInfoBean, ErrorBean errorBean) {
        if (handler == null) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_result, null, null, errorBean);
                        listener.onBindResult(userInfoBean, errorBean);
                    }
                    if (listenerJson != null) {
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_result, null, null, errorBean);
                        // Same rule as sign-in: a non-null bean yields the currently stored user
                        // JSON.
                        listenerJson.onBindResult(userInfoBean == null ? "" : AuthDataUtil.getUserInfoJson(), errorBean == null ? "" : errorBean.toString());
                    }
                } catch (Exception e) {
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_bind_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onUnbindResult(UserInfoBean userInfoBean, ErrorBean errorBean) {
        if (handler == null) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_unbind_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_unbind_result, null, null, errorBean);
                        listener.onUnbindResult(userInfoBean, errorBean);
                    }
                    if (listenerJson != null) {
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_unbind_result, null, null, errorBean);
                        // viewAuth's unbind case can reach this with a null bean, so the JSON
                        // listener then gets "" as the user.
                        listenerJson.onUnbindResult(userInfoBean == null ? "" : AuthDataUtil.getUserInfoJson(), errorBean == null ? "" : errorBean.toString());
                    }
                } catch (Exception e) {
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_unbind_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * In this class only logout and viewCallbckClient call this, and both pass true with no error.
     */
    @Override
    public void onLogoutResult(boolean isOk, ErrorBean errorBean) {
        if (handler == null) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_logout_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onLogoutResult(isOk, errorBean);
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_logout_result, null, null, errorBean);
                    }
                    if (listenerJson != null) {
                        ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_logout_result, null, null, errorBean);
                        listenerJson.onLogoutResult(isOk, errorBean == null ? "" : errorBean.toString());
                    }
                } catch (Exception e) {
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_logout_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Unlike the other results, this one runs synchronously on the calling thread instead of being
     * posted to the handler.
     */
    @Override
    public void onCloseUIResult(UserInfoBean userInfoBean) {
        try {
            if (listener != null) {
                listener.onCloseUIResult(userInfoBean);
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_closeui_result, null, null, null);
            }

            if (listenerJson != null) {
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_closeui_result, null, null, null);
                listenerJson.onCloseUIResult(userInfoBean == null ? "" : AuthDataUtil.getUserInfoJson());
            }
        } catch (Exception e) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_closeui_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
            e.printStackTrace();
        }
    }

    @Override
    public void onFinishRewardServerResult(boolean isOk, ErrorBean errorBean) {
        if (handler == null) {
            ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_finish_reward_server_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Tracked before either listener runs, so the result is recorded even if a
                // listener throws.
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_finish_reward_server_result, null, null, errorBean);
                try {
                    if (listener != null) {
                        listener.onFinishRewardServerResult(isOk, errorBean);
                    }

                    if (listenerJson != null) {
                        listenerJson.onFinishRewardServerResult(isOk, errorBean == null ? "" : errorBean.toString());
                    }
                } catch (Exception e) {
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_finish_reward_server_result, null, null, new ErrorBean(AuthConstant.AuthError.result_exception));
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 分享
     *
     * @param platform 分享平台
     * @param description 分享内容
     * @param url      地址
     */
    public void shareSDK(Activity activity, AuthConstant.Platform platform, String description, String url, TalbeZoShareListener listener) {
        // Typed-listener form; the JSON share listener is null.
        shareSDK(activity, platform, description, url, listener, null);
    }

    /**
     * 分享
     *
     * @param platform 分享平台
     * @param description 分享内容
     * @param url      地址
     */
    public void shareSDK(Activity activity, AuthConstant.Platform platform, String description, String url, TalbeZoShareJsonListener listenerJson) {
        // String-based form; the share callbacks carry the platform index instead of the enum.
        shareSDK(activity, platform, description, url, null, listenerJson);
    }

    /**
     * Instantiates the platform's share class by reflection from getShareClassName and checks
     * isSdkValid. It then initializes the class with the activity and wraps the callbacks, so the
     * JSON listener receives AuthConstant.Platform.getIndex of the platform name.
     */
    private void shareSDK(Activity activity, AuthConstant.Platform platform, String description, String url, TalbeZoShareListener listener, TalbeZoShareJsonListener listenerJson) {
        // A null platform reports share_error_platform_empty, and index -1 to the JSON listener,
        // since no index can be looked up.
        if (platform == null) {
            ErrorBean errorBean = new ErrorBean(AuthConstant.AuthError.share_error_platform_empty);
            if (listener != null) {
                listener.onError(platform, errorBean);
            }
            if (listenerJson != null) {
                listenerJson.onError(-1, errorBean.toString());
            }
            return;
        }
        try {
            // The class must have an accessible no-arg constructor and extend BasePlatform. A
            // class that cannot be found gives share_error_platform_notsupport; an instantiation
            // or cast failure falls to the generic catch as share_error_unknown.
            Class<?> aClass = Class.forName(platform.getShareClassName());
            BasePlatform sharePlatform = (BasePlatform) aClass.newInstance();
            if (!sharePlatform.isSdkValid()) {
                LogUtil.print(platform.getName() + " share not support!");
                ErrorBean errorBean = new ErrorBean(AuthConstant.AuthError.share_error_platform_notsupport);
                if (listener != null) {
                    listener.onError(platform, errorBean);
                }
                if (listenerJson != null) {
                    listenerJson.onError(AuthConstant.Platform.getIndex(platform.getName()), errorBean.toString());
                }
                return;
            }
            sharePlatform.initPlatform(activity, null);
            // The wrapper forwards each of the four events to both listeners where set; on errors
            // the JSON form sends "" for a null ErrorBean.
            sharePlatform.share(description, url, new TalbeZoShareListener() {
                @Override
                public void onStart(AuthConstant.Platform platform) {
                    if (listener != null) {
                        listener.onStart(platform);
                    }

                    if (listenerJson != null) {
                        listenerJson.onStart(AuthConstant.Platform.getIndex(platform.getName()));
                    }
                }

                @Override
                public void onResult(AuthConstant.Platform platform) {
                    if (listener != null) {
                        listener.onResult(platform);
                    }

                    if (listenerJson != null) {
                        listenerJson.onResult(AuthConstant.Platform.getIndex(platform.getName()));
                    }
                }

                @Override
                public void onError(AuthConstant.Platform platform, ErrorBean errorBean) {
                    if (listener != null) {
                        listener.onError(platform, errorBean);
                    }

                    if (listenerJson != null) {
                        listenerJson.onError(AuthConstant.Platform.getIndex(platform.getName()), errorBean == null ? "" : errorBean.toString());
                    }
                }

                @Override
                public void onCancel(AuthConstant.Platform platform) {
                    if (listener != null) {
                        listener.onCancel(platform);
                    }

                    if (listenerJson != null) {
                        listenerJson.onCancel(AuthConstant.Platform.getIndex(platform.getName()));
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            LogUtil.e("缺少string.xml的配置数据");
            ErrorBean errorBean = new ErrorBean(AuthConstant.AuthError.share_error_config);
            if (listener != null) {
                listener.onError(platform, errorBean);
            }
            if (listenerJson != null) {
                listenerJson.onError(AuthConstant.Platform.getIndex(platform.getName()), errorBean.toString());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ErrorBean errorBean = new ErrorBean(AuthConstant.AuthError.share_error_platform_notsupport);
            if (listener != null) {
                listener.onError(platform, errorBean);
            }
            if (listenerJson != null) {
                listenerJson.onError(AuthConstant.Platform.getIndex(platform.getName()), errorBean.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorBean errorBean = new ErrorBean(AuthConstant.AuthError.share_error_unknown);
            if (listener != null) {
                listener.onError(platform, errorBean);
            }
            if (listenerJson != null) {
                listenerJson.onError(AuthConstant.Platform.getIndex(platform.getName()), errorBean.toString());
            }
        }
    }

    /**
     * While a view is set, replies go to it instead of the host listeners; passing null restores
     * delivery to the host.
     */
    public void setIAuthView(IAuthView iAuthView) {
        LogUtil.print(iAuthView == null ? "<setIAuthView> : null" : "<setIAuthView> : save");
        this.iAuthView = iAuthView;
    }

    public void viewUnBind(int platform) {
        LogUtil.print("<viewUnBind>");
        //剔除渠道
        if (AuthDataUtil.isAuth() && !TextUtils.isEmpty(AuthDataUtil.getResponseAuth().getBettaId())) {
            unbindPost(platform, AuthDataUtil.getResponseAuth().getBettaId(), this);
        }
    }

    /**
     * Takes the bean the activity built after third-party auth; its SdkType chooses auth,
     * automatic login, bind, or reporting an unbind error.
     */
    public void viewAuth(UserInfoInternalBean userInfoInternalBean, ErrorBean errorBean) {
        LogUtil.print("<viewAuth>");
        ThirdAuthBean thirdAuthBean = userInfoInternalBean.getThirdAuthBean();
        switch (userInfoInternalBean.getSdkType()) {
            case auth: {
                authPost(thirdAuthBean.getPlatform(), thirdAuthBean.getAcessToken(), thirdAuthBean.getUserId(), thirdAuthBean.getExtJson(), this);
            }
            break;
            case login: {
                // login needs the stored auth reply; without it the call returns with no callback.
                if (!mSharedPreferencesHelper.contain("SP_HTTP_AUTH")) {
                    return;
                } else {
                    String sharedPreference = (String) mSharedPreferencesHelper.getSharedPreference("SP_HTTP_AUTH", "");
                    ResponseAuth responseAuth = new Gson().fromJson(sharedPreference, ResponseAuth.class);
                    String bettaId = responseAuth.getBettaId();
                    loginPost(bettaId, false, this);
                }
            }
            break;
            // bind needs a betta id on the stored auth and sends a non-forced bind, so a conflict
            // reply reaches the view as onBindAgainView.
            case bind:
                ResponseAuth responseAuth = AuthDataUtil.getResponseAuth();
                if (responseAuth == null
                        || TextUtils.isEmpty(responseAuth.getBettaId())) {
                    return;
                }
                bindPost(thirdAuthBean.getPlatform(), thirdAuthBean.getAcessToken(), thirdAuthBean.getUserId(), responseAuth.getBettaId(), false, thirdAuthBean.getExtJson(), this);
                break;
            // unbind sends no request; it passes the given error, which may be null, to the host
            // as the unbind result.
            case unbind:
                onUnbindResult(null, errorBean);
                //虚拟解绑回调（不用解绑）
                break;
            default:
                break;
        }
    }

    /**
     * Force-binds the given third-party account onto the current betta id, and returns without a
     * callback when either is absent.
     */
    public void viewBindNew(ThirdAuthBean thirdAuthBean) {
        LogUtil.print("<viewBindNew>");
        if (thirdAuthBean == null) {
            return;
        }
        ResponseAuth responseAuth = AuthDataUtil.getResponseAuth();
        if (responseAuth == null
                || TextUtils.isEmpty(responseAuth.getBettaId())) {
            return;
        }
        bindPost(thirdAuthBean.getPlatform(), thirdAuthBean.getAcessToken(), thirdAuthBean.getUserId(), responseAuth.getBettaId(), true, thirdAuthBean.getExtJson(), this);
    }

    /**
     * Logs into the conflict account kept from a bind reply, and returns without a callback when
     * there is none.
     */
    public void viewChangeLogin() {
        LogUtil.print("<viewChangeLogin>");
        if (!AuthDataUtil.isConflictUserAuth() || TextUtils.isEmpty(AuthDataUtil.getConflictUserAuth().getBettaId())) {
            return;
        }
        loginPost(AuthDataUtil.getConflictUserAuth().getBettaId(), true, this);
    }

    /**
     * Logs out with the init activity as context and then reports through onLogoutResult.
     */
    public void viewLogout() {
        LogUtil.print("<viewLogout>");
        logout(getInitActivity());
    }

    /**
     * Reports the stored user, possibly null, to the host as a sign-in with no error.
     */
    public void viewFinish(){
        LogUtil.print("<viewFinish>");
        onSignInResult(AuthDataUtil.getUserInfoBean(), null);
    }

    /**
     * With an error, only the auth case is forwarded. Without one, auth reports the stored user
     * and logout clears stored data and reports success; other values are ignored.
     */
    public void viewCallbckClient(AuthConstant.CallbakClient callbakClient, ErrorBean errorBean) {
        LogUtil.print("<viewCallbckClient>");
        if (errorBean != null) {
            switch (callbakClient) {
                case auth:
                    onSignInResult(null, errorBean);
                    break;
                default:
                    break;
            }
        } else {
            switch (callbakClient) {
                case auth:
                    onSignInResult(AuthDataUtil.getUserInfoBean(), null);
                    break;
                case logout:
                    // 清理数据
                    AuthDataUtil.reset();
                    onLogoutResult(true, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the stored user to the host's close callback on the calling thread.
     */
    public void viewClosed() {
        LogUtil.print("<viewClosed>");
        onCloseUIResult(AuthDataUtil.getUserInfoBean());
    }
}
