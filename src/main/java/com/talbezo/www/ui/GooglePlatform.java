/*
 * Adapts Google Sign-In to BasePlatform. initPlatform builds a GoogleSignInClient that asks for
 * email, id, profile and a server auth code for the web_client_id resource. authPlatform launches
 * its sign-in intent with request code 3004, and onActivityResult turns the returned account into
 * a ThirdAuthBean. The server auth code, not an access token, is what gets stored as the bean's
 * access token, and each failure path reports a Google-typed ErrorBean through onAuth.
 */
package com.talbezo.www.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.ThirdAuthBean;
import com.talbezo.www.context.AuthConstant;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GooglePlatform extends BasePlatform{
    GoogleSignInClient mGoogleSignClient;
    @Override
    protected List<String> getPlatformClass() {
        List<String> platformString = new ArrayList<>();
        // Only this class is checked by isSdkValid.
        platformString.add("com.google.android.gms.auth.api.signin.GoogleSignInOptions");
        return platformString;
    }

    @Override
    public  void initPlatform(Activity activity, OnAuthListener listener) {
        super.initPlatform(activity, listener);
        //缺少配置时这里会抛出Resources.NotFoundException
        activity.getResources().getString(getStringId(activity, "web_client_id"));
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .requestServerAuthCode(activity.getResources().getString(getStringId(activity, "web_client_id")))
                    .requestProfile()
                    .build();
            // If anything above throws, mGoogleSignClient stays null, and a later authPlatform
            // then fails into the 6009 report.
            mGoogleSignClient = GoogleSignIn.getClient(activity, gso);
        } catch (Exception e) {
            e.printStackTrace();
            errorBeanException.type =AuthConstant.ErrorType.GoogleError.toString();
            onAuth(null, errorBeanException);
        }
    }

    @Override
    public  void authPlatform()
    {
        super.authPlatform();
        try {
            Intent signInIntent = mGoogleSignClient.getSignInIntent();
            // 3004 must match the check in onActivityResult, which BaseActivity forwards here.
            activity.startActivityForResult(signInIntent, 3004);
        } catch (Exception e) {
            e.printStackTrace();
            errorBeanException.type =AuthConstant.ErrorType.GoogleError.toString();
            onAuth(null, errorBeanException);
        }
    }

    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are only logged by super.
        if (requestCode == 3004)
        {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (task == null) {
                    ErrorBean errorBean = new ErrorBean();
                    errorBean.type =AuthConstant.ErrorType.GoogleError.toString();
                    errorBean.message ="Task<GoogleSignInAccount> is null";
                    errorBean.code =6002;
                    onAuth(null, errorBean);
                    return;
                } else {
                    // Throws ApiException when the sign-in task failed; it is reported below as
                    // code 6001 with the status code in the message.
                    GoogleSignInAccount acct = task.getResult(ApiException.class);
                    if (acct == null) {
                        ErrorBean errorBean = new ErrorBean();
                        errorBean.type =AuthConstant.ErrorType.GoogleError.toString();
                        errorBean.message ="GoogleSignInAccount is null";
                        errorBean.code =6002;
                        onAuth(null, errorBean);
                        return;
                    }

                    String userId = acct.getId();
                    String acessToken = acct.getServerAuthCode();
                    // Both the id and the server auth code must be non-empty, otherwise code 6002
                    // is reported even though an account came back.
                    if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(acessToken)) {
                        ErrorBean errorBean = new ErrorBean();
                        errorBean.type =AuthConstant.ErrorType.GoogleError.toString();
                        errorBean.message ="userId or token is null";
                        errorBean.code =6002;
                        onAuth(null, errorBean);
                        return;
                    }

                    ThirdAuthBean mThirdAuthBean = new ThirdAuthBean();
                    mThirdAuthBean.setAcessToken(acessToken);
                    mThirdAuthBean.setUserId(userId);
                    mThirdAuthBean.setPlatform(AuthConstant.Platform.Google.getIndex());
                    onAuth(mThirdAuthBean, null);
                }
            } catch (ApiException e) {
                ErrorBean errorBean = new ErrorBean();
                errorBean.type =AuthConstant.ErrorType.GoogleError.toString();
                errorBean.message ="ApiException code : "+e.getStatusCode();
                errorBean.code =6001;
                onAuth(null, errorBean);
            } catch (Exception e) {
                // Any other exception reports the shared 6009 bean.
                errorBeanException.type =AuthConstant.ErrorType.GoogleError.toString();
                onAuth(null, errorBeanException);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        mGoogleSignClient = null;
    }

    @Override
    public void logoutPlatform()
    {
        super.logoutPlatform();
        try {
            // signOut returns a Task whose outcome is not awaited here.
            if (mGoogleSignClient != null)
                mGoogleSignClient.signOut();
        } catch (Exception e) {
            e.printStackTrace();
            errorBeanException.type =AuthConstant.ErrorType.GoogleError.toString();
            onAuth(null, errorBeanException);
        }
    }
}
