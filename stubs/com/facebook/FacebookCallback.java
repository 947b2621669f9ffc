// Stand-in for the Facebook SDK (login, share, app events): not the real SDK; only what the sign-in SDK calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
