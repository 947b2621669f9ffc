/*
 * Runs Twitter login by driving a hidden TwitterLoginButton. setContentView creates the button
 * inside a GONE layout on the activity's content view and installs its callback. authPlatform
 * clicks the button in code, and onActivityResult forwards every result to it so the SDK can
 * finish and call back. So setContentView must run before authPlatform and onActivityResult, and
 * reset clears the button again. Success yields a ThirdAuthBean with the token, session id and
 * token secret. Failures yield code 6002 or the inherited errorBeanException.
 */
package com.talbezo.www.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.ThirdAuthBean;
import com.talbezo.www.context.AuthConstant;
import com.jalmenex.www.utils.LogUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TwitterPlatform extends BasePlatform {

    /**
     * Created in setContentView and used by authPlatform and onActivityResult. It stays null
     * before setContentView and after reset.
     */
    private TwitterLoginButton loginButtonTwitter;

    @Override
    protected List<String> getPlatformClass() {
        List<String> list = new ArrayList<String>();
        list.add("com.twitter.sdk.android.core.Twitter");
        return list;
    }

    @Override
    public void initPlatform(Activity activity, IThirdPlatform.OnAuthListener listener) {
        super.initPlatform(activity, listener);
        String twitter_key = activity.getResources().getString(getStringId(activity, "com.twitter.sdk.android.CONSUMER_KEY"));
        if (TextUtils.isEmpty(twitter_key)) {

        }

        String twitter_secret = activity.getResources().getString(getStringId(activity, "com.twitter.sdk.android.CONSUMER_SECRET"));
        if (TextUtils.isEmpty(twitter_secret)) {

        }
        try {
            // An SDK initialization failure is reported as TwitterError instead of being thrown to
            // the caller.
            Twitter.initialize(activity);
        } catch (Exception e) {
            e.printStackTrace();
            errorBeanException.type = AuthConstant.ErrorType.TwitterError.toString();
            onAuth(null, errorBeanException);
        }
    }

    @Override
    public void authPlatform() {
        super.authPlatform();
        try {
            // The click starts the button's own login flow. If setContentView has not run, the
            // null button throws, and this is caught and reported as TwitterError.
            loginButtonTwitter.performClick();
        } catch (Exception e) {
            e.printStackTrace();
            errorBeanException.type = AuthConstant.ErrorType.TwitterError.toString();
            onAuth(null, errorBeanException);
        }
    }

    @Override
    public void setContentView() {
        super.setContentView();
        //Twitter,add Login Button
        try {
            // android.R.id.content is the activity's root content view, so the button can be
            // attached to any activity layout.
            ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            loginButtonTwitter = new TwitterLoginButton(activity);
            LinearLayout tempLayout = new LinearLayout(activity);
            tempLayout.addView(loginButtonTwitter);
            // GONE keeps the wrapper and button hidden and out of layout; the button exists only
            // to be clicked in code.
            tempLayout.setVisibility(View.GONE);
            content.addView(tempLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            loginButtonTwitter.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    LogUtil.print("【" + TwitterPlatform.this.getClass().getSimpleName() + "】<auth> success");

                    // The session comes from the active session in the session manager, while the
                    // token comes from result.data. Both are used below.
                    TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                    TwitterAuthToken authToken = result.data.getAuthToken();
                    // 7 is the length of "secret=", so the substring starts right after that
                    // marker and runs to the end of the token text.
                    String twitterToken = session.getAuthToken().toString();
                    // the token secret is read from the text form of the session token
                    String secret = twitterToken.substring(twitterToken.indexOf("secret=") + 7, twitterToken.length());

                    String token = authToken.token;
                    ThirdAuthBean thirdAuthBean = new ThirdAuthBean();
                    thirdAuthBean.setAcessToken(token);
                    // The numeric session id becomes a string by concatenation with an empty
                    // string.
                    thirdAuthBean.setUserId(session.getId() + "");
                    thirdAuthBean.setPlatform(AuthConstant.Platform.Twitter.getIndex());
                    // The secret travels in the ext JSON under oauth_token_secret. JSONObject.put
                    // is declared to throw JSONException, so the try wraps the success report.
                    JSONObject jsonObjectExt = new JSONObject();
                    try {
                        jsonObjectExt.put("oauth_token_secret", secret);
                        thirdAuthBean.setExtJson(jsonObjectExt);
                        onAuth(thirdAuthBean, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorBean errorBean = new ErrorBean();
                        errorBean.type = AuthConstant.ErrorType.TwitterError.toString();
                        errorBean.message = e.toString();
                        // Code 6002 is used both for this JSON failure and for an SDK login
                        // failure; only the message tells them apart.
                        errorBean.code = 6002;
                        onAuth(null, errorBean);
                    }
                }

                @Override
                public void failure(TwitterException e) {
                    LogUtil.print("【" + TwitterPlatform.this.getClass().getSimpleName() + "】<auth> failure");

                    ErrorBean errorBean = new ErrorBean();
                    errorBean.type = AuthConstant.ErrorType.TwitterError.toString();
                    errorBean.message = e.toString();
                    errorBean.code = 6002;
                    onAuth(null, errorBean);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            errorBeanException.type = AuthConstant.ErrorType.TwitterError.toString();
            onAuth(null, errorBeanException);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All request codes are forwarded, unlike LinePlatform's check on 111. The button decides
        // which results belong to it.
        try {
            // Pass the activity result to the Twitter login button.
            loginButtonTwitter.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            errorBeanException.type = AuthConstant.ErrorType.TwitterError.toString();
            onAuth(null, errorBeanException);
        }

    }

    @Override
    public void reset() {
        // Only the button reference is dropped. A later setContentView creates and attaches a new
        // button and callback.
        loginButtonTwitter = null;
    }
}
