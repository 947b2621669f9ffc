// Stand-in for the Facebook SDK (login, share, app events): not the real SDK; only what the sign-in SDK calls.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The login screen. The user's answer is what a test or the example sets here (default: cancel);
 * the screen returns it at once as its activity result.
 */
public class FacebookActivity extends Activity {
    private static String userId;
    private static String token;
    private static String error;

    /** The user signs in with this account. */
    public static void signIn(String userId, String token) {
        FacebookActivity.userId = userId;
        FacebookActivity.token = token;
        error = null;
    }

    /** The user cancels. */
    public static void cancel() {
        signIn(null, null);
    }

    /** The login fails with this message. */
    public static void fail(String message) {
        signIn(null, null);
        error = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (error != null) {
            setResult(RESULT_OK, new Intent().putExtra("error", error));
        } else if (userId != null) {
            setResult(RESULT_OK, new Intent().putExtra("user_id", userId).putExtra("access_token", token));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
