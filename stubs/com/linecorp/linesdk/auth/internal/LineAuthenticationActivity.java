// Stand-in for the LINE SDK: not the real SDK; only what the sign-in SDK calls.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineApiResponseCode;

/**
 * The login screen. The user's answer is what a test or the example sets here (default: cancel);
 * the screen returns it at once as its activity result.
 */
public class LineAuthenticationActivity extends Activity {
    private static LineApiResponseCode code = LineApiResponseCode.CANCEL;
    private static String userId;
    private static String token;

    /** The user signs in with this account. */
    public static void signIn(String userId, String token) {
        code = LineApiResponseCode.SUCCESS;
        LineAuthenticationActivity.userId = userId;
        LineAuthenticationActivity.token = token;
    }

    /** The user cancels. */
    public static void cancel() {
        fail(LineApiResponseCode.CANCEL);
    }

    /** The login ends with this response code (e.g. NETWORK_ERROR). */
    public static void fail(LineApiResponseCode responseCode) {
        code = responseCode;
        userId = null;
        token = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent().putExtra("response_code", code.name());
        if (code == LineApiResponseCode.SUCCESS) {
            data.putExtra("user_id", userId).putExtra("access_token", token);
        }
        setResult(code == LineApiResponseCode.SUCCESS ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
