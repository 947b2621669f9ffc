/*
 * Opens the Twitter tweet composer prefilled with share text and a URL, and reports the outcome to
 * a TalbeZoShareListener. share relies on the activity that the base class keeps from initPlatform
 * and reports an activity error if it is missing. The text and the URL are merged into one string,
 * which becomes the whole tweet.
 */
package com.talbezo.www.share;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.listeners.TalbeZoShareListener;
import com.talbezo.www.ui.BasePlatform;
import com.talbezo.www.ui.IThirdPlatform;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.List;

/**
 * twitter分享实现
 */
public class TwitterSharePlatform extends BasePlatform {

    @Override
    protected List<String> getPlatformClass() {
        List<String> list = new ArrayList<>();
        list.add("com.twitter.sdk.android.tweetcomposer.TweetComposer");
        return list;
    }

    //分享器
    private static CallbackManager callbackManager;
    private static ShareDialog shareDialog;

    @Override
    public void initPlatform(Activity activity, IThirdPlatform.OnAuthListener listener) {
        super.initPlatform(activity, listener);
    }

    @Override
    public void share(String shareText, String shareUrl, TalbeZoShareListener listener) {
        super.share(shareText, shareUrl, listener);
        if (activity == null) {
            callback(new ErrorBean(AuthConstant.AuthError.share_error_activity), listener);
            return;
        }
        // Only the case where both values are empty is rejected, so either one alone is enough to
        // share.
        if (TextUtils.isEmpty(shareText) && TextUtils.isEmpty(shareUrl)) {
            callback(new ErrorBean(AuthConstant.AuthError.share_error_twitter_allempty), listener);
            return;
        }
        // Text and url are joined into one tweet
        if (!TextUtils.isEmpty(shareText)) {
            // With text "Hi" and URL "u" the tweet is "Hi\nu", and with text "Hi" and no URL it is
            // "Hi\n". When there is no text, the URL is used unchanged.
            StringBuilder builder = new StringBuilder().append(shareText).append("\n");
            if (TextUtils.isEmpty(shareUrl)) {
                // Replacing a null URL with an empty string stops StringBuilder from appending the
                // word "null".
                shareUrl = "";
            }
            shareUrl = builder.append(shareUrl).toString();
        }
        try {
            new TweetComposer.Builder(activity)
                    .text(shareUrl)
                    .show();
            // Success means the composer was shown, not that a tweet was posted.
            callback(null, listener);
        } catch (Exception e) {
            e.printStackTrace();
            callback(new ErrorBean(AuthConstant.AuthError.share_error_exception), listener);
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * A null errorBean means success and goes to onStart, and any other value goes to onError,
     * both tagged Twitter.
     */
    private void callback(ErrorBean errorBean, TalbeZoShareListener listener) {
        if (listener == null) {
            return;
        }
        if (errorBean == null) {
            listener.onStart(AuthConstant.Platform.Twitter);
        } else {
            listener.onError(AuthConstant.Platform.Twitter, errorBean);
        }
    }

}
