// Stand-in for Google Sign-In (play-services-auth): not the real SDK; only what the sign-in SDK calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** Reads the sign-in screen's result: the account, or the status code it failed with. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException(8)); // INTERNAL_ERROR
        }
        if (data.hasExtra("status")) {
            return new Task<>(null, new ApiException(data.getIntExtra("status", 8)));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("server_auth_code")), null);
    }
}
