/*
 * Runs LINE login for the auth flow. initPlatform reads the line_channelid string resource.
 * authPlatform starts the LINE SDK login activity with that channel id under request code 111.
 * onActivityResult takes the result carrying that same code and turns it into either a
 * ThirdAuthBean or an ErrorBean, which it passes to onAuth. Any exception is reported through the
 * inherited errorBeanException, typed as LineError.
 */
package com.talbezo.www.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.ThirdAuthBean;
import com.talbezo.www.context.AuthConstant;
import com.jalmenex.www.utils.LogUtil;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePlatform extends BasePlatform {

    @Override
    public void initPlatform(Activity activity, IThirdPlatform.OnAuthListener listener) {
        super.initPlatform(activity, listener);
        // The resource is looked up by its name through getStringId, not through a generated
        // resource constant.
        String line_channelid = activity.getResources().getString(getStringId(activity, "line_channelid"));
        if (TextUtils.isEmpty(line_channelid)) {

        }
    }

    @Override
    protected List<String> getPlatformClass() {
        List<String> list = new ArrayList<String>();
        // The SDK class is named as a fully qualified string, so this list does not load the class
        // itself.
        list.add("com.linecorp.linesdk.auth.LineLoginApi");
        return list;
    }

    @Override
    public void authPlatform() {
        super.authPlatform();
        try {
            // Only the PROFILE scope is requested, and the success branch below reads the user id
            // from the returned profile.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    activity,
                    activity.getResources().getString(getStringId(activity, "line_channelid")),
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());
            // Request code 111 must match the check in onActivityResult, or the login result is
            // never handled.
            activity.startActivityForResult(loginIntent, 111);
        } catch (Exception e) {
            e.printStackTrace();
            // errorBeanException is inherited and shared, so its type is set just before each
            // report.
            errorBeanException.type = AuthConstant.ErrorType.LineError.toString();
            onAuth(null, errorBeanException);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code get only the base class handling.
        if (requestCode == 111) {
            try {
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                // The error bean is prepared with the LineError type up front but is reported only
                // by the cancel and failure branches.
                ErrorBean errorBean = new ErrorBean();
                errorBean.type = AuthConstant.ErrorType.LineError.name();
                switch (result.getResponseCode()) {
                    case SUCCESS:
                        LogUtil.print("【" + getClass().getSimpleName() + "】<auth> SUCCESS");
                        String tokenString = result.getLineCredential().getAccessToken().getTokenString();
                        String userId = result.getLineProfile().getUserId();
                        ThirdAuthBean thirdAuthBean = new ThirdAuthBean();
                        thirdAuthBean.setAcessToken(tokenString);
                        thirdAuthBean.setUserId(userId);
                        // On success the bean carries the access token string, the profile's user
                        // id and the Line platform index.
                        thirdAuthBean.setPlatform(AuthConstant.Platform.Line.getIndex());
                        onAuth(thirdAuthBean, null);
                        break;
                    case CANCEL:
                        LogUtil.print("【" + getClass().getSimpleName() + "】<auth> CANCEL");
                        // A cancel is reported with code 6003 and message "cancel", separate from
                        // real failures.
                        errorBean.code = 6003;
                        errorBean.message = "cancel";
                        onAuth(null, errorBean);
                        break;
                    // These named cases fall through to default, so every response other than
                    // SUCCESS and CANCEL gets code 6001.
                    case AUTHENTICATION_AGENT_ERROR:
                    case SERVER_ERROR:
                    case NETWORK_ERROR:
                    case INTERNAL_ERROR:
                    default:
                        errorBean.code = 6001;
                        errorBean.message = "default error";
                        LogUtil.print("【" + getClass().getSimpleName() + "】<auth> default");
                        onAuth(null, errorBean);
                        break;

                }
            } catch (Exception e) {
                // If reading the result throws, for example a null credential or profile on
                // success, that is reported here rather than through the switch.
                e.printStackTrace();
                errorBeanException.type = AuthConstant.ErrorType.LineError.toString();
                onAuth(null, errorBeanException);
            }
        }

    }
}
