// Stand-in for the Facebook SDK (login, share, app events): not the real SDK; only what the sign-in SDK calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
