/*
 * Shares a quoted link through the Facebook share dialog and reports the outcome to a
 * TalbeZoShareListener. initPlatform must run before share, because it builds the class-wide
 * callback manager and dialog. share checks its inputs, then the dialog, then device support, and
 * reports the first failure as an error before returning. reset clears the static dialog and the
 * activity, so the next initPlatform builds them again. getPlatformClass lists the Facebook SDK
 * class names this platform relies on.
 */
package com.talbezo.www.share;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.listeners.TalbeZoShareListener;
import com.talbezo.www.ui.BasePlatform;
import com.talbezo.www.ui.IThirdPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * facebook分享实现
 */
public class FacebookSharePlatform extends BasePlatform {

    @Override
    protected List<String> getPlatformClass() {
        List<String> list = new ArrayList<>();
        list.add("com.facebook.share.widget.ShareDialog");
        list.add("com.facebook.share.model.ShareLinkContent");
        return list;
    }

    //分享器
    private static CallbackManager callbackManager;
    private static ShareDialog shareDialog;

    @Override
    public void initPlatform(Activity activity, IThirdPlatform.OnAuthListener listener) {
        super.initPlatform(activity, listener);
        // The lookups fail early if the facebook resources are missing
        TextUtils.isEmpty(activity.getResources().getString(getStringId(activity, "facebook_app_id")));
        TextUtils.isEmpty(activity.getResources().getString(getStringId(activity, "fb_login_protocol_scheme")));
        // These fields are static and shared by every instance, and they are only created while
        // null. The dialog therefore stays bound to the first activity passed in until reset
        // clears it.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(activity);
        }
    }

    @Override
    public void share(String shareText, String shareUrl, TalbeZoShareListener listener) {
        super.share(shareText, shareUrl, listener);
        // Checks run in a fixed order and only the first failure is reported. For example, empty
        // text together with an empty URL reports only the content error.
        if (TextUtils.isEmpty(shareText)) {
            callback(new ErrorBean(AuthConstant.AuthError.share_error_facebook_content), listener);
            return;
        }
        if (TextUtils.isEmpty(shareUrl)) {
            callback(new ErrorBean(AuthConstant.AuthError.share_error_facebook_url), listener);
            return;
        }
        if (shareDialog == null) {
            callback(new ErrorBean(AuthConstant.AuthError.share_error_facebook_dialog), listener);
            return;
        }
        // The SDK reports whether the dialog can present link content on this device.
        if (!ShareDialog.canShow(ShareLinkContent.class)) {
            callback(new ErrorBean(AuthConstant.AuthError.share_error_facebook_nocanshow_ShareLinkContent), listener);
            return;
        }
        try {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setQuote(shareText)
                    .setContentUrl(Uri.parse(shareUrl))
                    .build();
            shareDialog.show(shareLinkContent);
            // Success is reported as onStart as soon as show returns, not when the user finishes
            // posting.
            callback(null, listener);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from building or showing the content collapses into the generic share
            // error.
            callback(new ErrorBean(AuthConstant.AuthError.share_error_exception), listener);
        }

    }

    @Override
    public void reset() {
        super.reset();
        // Nulling these lets the null check in initPlatform recreate them for a new activity.
        callbackManager = null;
        shareDialog = null;
        activity = null;
    }

    /**
     * A null errorBean means success and goes to onStart, and any other value goes to onError,
     * both tagged Facebook. When there is no listener, the result is dropped.
     */
    private void callback(ErrorBean errorBean, TalbeZoShareListener listener) {
        if (listener == null) {
            return;
        }
        if (errorBean == null) {
            listener.onStart(AuthConstant.Platform.Facebook);
        } else {
            listener.onError(AuthConstant.Platform.Facebook, errorBean);
        }
    }

}
