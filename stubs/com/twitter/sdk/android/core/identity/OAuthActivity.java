// Stand-in for Twitter Kit (core, identity): not the real SDK; only what the sign-in SDK calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The authorisation screen. The user's answer is what a test or the example sets here (default:
 * cancel); the screen returns it at once as its activity result.
 */
public class OAuthActivity extends Activity {
    private static long userId;
    private static String token;
    private static String secret;
    private static String error;

    /** The user signs in with this account. */
    public static void signIn(long userId, String token, String secret) {
        OAuthActivity.userId = userId;
        OAuthActivity.token = token;
        OAuthActivity.secret = secret;
        error = null;
    }

    /** The user cancels. */
    public static void cancel() {
        signIn(0, null, null);
    }

    /** The authorisation fails with this message. */
    public static void fail(String message) {
        cancel();
        error = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (token != null) {
            setResult(RESULT_OK, new Intent().putExtra("user_id", userId).putExtra("tk", token).putExtra("ts", secret));
        } else {
            setResult(RESULT_CANCELED, error == null ? null : new Intent().putExtra("auth_error", error));
        }
        finish();
    }
}
