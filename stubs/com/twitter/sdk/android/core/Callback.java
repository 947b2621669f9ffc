// Stand-in for Twitter Kit (core, identity): not the real SDK; only what the sign-in SDK calls.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
