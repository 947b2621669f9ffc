// Stand-in for Twitter Kit (core, identity): not the real SDK; only what the sign-in SDK calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/** A click starts the authorisation screen for a result; the host passes the result back here. */
public class TwitterLoginButton extends Button {
    static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        // A click starts the authorisation screen even when no callback has been set, unlike
        // Twitter Kit's button, which throws IllegalStateException in that case.
        setOnClickListener(v -> ((Activity) getContext()).startActivityForResult(new Intent(getContext(), OAuthActivity.class), REQUEST_CODE));
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")), data.getLongExtra("user_id", 0));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else if (data != null && data.hasExtra("auth_error")) {
            callback.failure(new TwitterException(data.getStringExtra("auth_error")));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
