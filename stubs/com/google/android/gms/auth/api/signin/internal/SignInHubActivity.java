// Stand-in for Google Sign-In (play-services-auth): not the real SDK; only what the sign-in SDK calls.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The sign-in screen. The user's answer is what a test or the example sets here (default: cancel,
 * status 12501); the screen returns it at once as its activity result.
 */
public class SignInHubActivity extends Activity {
    private static String id;
    private static String serverAuthCode;
    private static int status = 12501; // SIGN_IN_CANCELLED

    /** The user signs in with this account. */
    public static void signIn(String id, String serverAuthCode) {
        SignInHubActivity.id = id;
        SignInHubActivity.serverAuthCode = serverAuthCode;
        status = 0;
    }

    /** The user cancels. */
    public static void cancel() {
        fail(12501);
    }

    /** The sign-in fails with this status code (e.g. 7 network error, 10 developer error). */
    public static void fail(int statusCode) {
        signIn(null, null);
        status = statusCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (status != 0) {
            setResult(RESULT_CANCELED, new Intent().putExtra("status", status));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("id", id).putExtra("server_auth_code", serverAuthCode));
        }
        finish();
    }
}
