/*
 * Adapts the Facebook Login SDK to BasePlatform. initPlatform first requires two string resources,
 * then creates a CallbackManager and registers a LoginManager callback. That callback turns
 * success, cancel and error into a ThirdAuthBean or an ErrorBean and passes it to onAuth.
 * authPlatform starts the login with the public_profile permission, and the host must forward
 * onActivityResult so the CallbackManager can deliver the outcome to that callback.
 */
package com.talbezo.www.ui;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.ThirdAuthBean;
import com.talbezo.www.context.AuthConstant;
import com.jalmenex.www.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookPlatform extends BasePlatform {
    protected CallbackManager mCallbackManager;

    @Override
    protected List<String> getPlatformClass() {
        List<String> platformString = new ArrayList<>();
        // This one class must load for isSdkValid to accept the platform.
        platformString.add("com.facebook.login.LoginManager");
        return platformString;
    }

    @Override
    public  void initPlatform(Activity activity, OnAuthListener listener)
    {
        super.initPlatform(activity, listener);
        //缺少配置时这里会抛出Resources.NotFoundException
        activity.getResources().getString(getStringId(activity, "facebook_app_id"));
        // Neither value is kept. These calls run outside the try block, so a missing resource
        // escapes to BaseActivity instead of being reported as 6009.
        activity.getResources().getString(getStringId(activity, "fb_login_protocol_scheme"));

        try {
            AppEventsLogger.activateApp(activity.getApplication());

            mCallbackManager = CallbackManager.Factory.create();

            // Registering here sends LoginManager's login results to this instance's
            // CallbackManager and on to onAuth.
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LogUtil.print("【" + getClass().getSimpleName() + "】<auth> success");
                    AccessToken loginToken = loginResult.getAccessToken();

                    String token = loginToken.getToken();
                    String userId = loginToken.getUserId();

                    ThirdAuthBean mThirdAuthBean = new ThirdAuthBean();
                    mThirdAuthBean.setAcessToken(token);
                    mThirdAuthBean.setUserId(userId);
                    mThirdAuthBean.setPlatform(AuthConstant.Platform.Facebook.getIndex());
                    onAuth(mThirdAuthBean, null);
                }

                @Override
                public void onCancel() {
                    LogUtil.print("【" + getClass().getSimpleName() + "】<auth> onCancel");
                    ErrorBean errorBean = new ErrorBean();
                    errorBean.type =AuthConstant.ErrorType.FacebookError.name();
                    // Cancel uses code 6003, which BaseActivity does not track; onError below uses
                    // 6002, which it does track.
                    errorBean.code =6003;
                    errorBean.message ="cancel";
                    onAuth(null, errorBean);
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtil.print("【" + getClass().getSimpleName() + "】<auth> onError");
                    ErrorBean errorBean = new ErrorBean();
                    errorBean.type =AuthConstant.ErrorType.FacebookError.name();
                    errorBean.code =6002;
                    errorBean.message =error.toString();
                    onAuth(null, errorBean);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure during setup reports the shared exception bean, code 6009, with the
            // Facebook type.
            errorBeanException.type =AuthConstant.ErrorType.FacebookError.toString();
            onAuth(null, errorBeanException);
        }
    }

    @Override
    public  void authPlatform()
    {
        super.authPlatform();
        try {
            // The outcome arrives later through onActivityResult and the registered callback, not
            // from this call.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        } catch (Exception e) {
            e.printStackTrace();
            errorBeanException.type =AuthConstant.ErrorType.FacebookError.toString();
            onAuth(null, errorBeanException);
        }
    }

    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // mCallbackManager is null after reset, or when activateApp threw before it was
            // created; the result is then ignored.
            if(mCallbackManager != null)
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            errorBeanException.type =AuthConstant.ErrorType.FacebookError.toString();
            onAuth(null, errorBeanException);
        }
    }


    @Override
    public void reset() {
        super.reset();
        mCallbackManager = null;
    }

    @Override
    public void logoutPlatform()
    {
        super.logoutPlatform();
        try {
            // Logs out only when a current access token exists. A failure of logOut itself is only
            // printed, while other failures are reported as 6009.
            if (AccessToken.getCurrentAccessToken() != null && LoginManager.getInstance() != null) {
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception logoutException) {
                    logoutException.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorBeanException.type =AuthConstant.ErrorType.FacebookError.toString();
            onAuth(null, errorBeanException);
        }
    }

}
