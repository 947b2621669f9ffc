package com.talbezo.www.unity;

/**
 * Callbacks for the Unity bridge; user data arrives as JSON strings in userJson, and each result
 * carries a message alongside it.
 */
public interface TalbeZoJsonListener {

    /**
     * sdk initialization callback
     *
     * @param msg {@link String}
     */
    void onInitResult(boolean isSuccess, String msg);

    /**
     * sign-in callback
     *
     * @param msg {@link String}
     */
    void onSignInResult(String userJson, String msg);

    /**
     * binding callback
     *
     * @param msg {@link String}
     */
    void onBindResult(String userJson, String msg);

    /**
     * unbinding callback
     *
     * @param msg {@link String}
     */
    void onUnbindResult(String userJson, String msg);

    /**
     * logout callback
     *
     * @param msg {@link String}
     */
    void onLogoutResult(boolean isSuccess, String msg);

    /**
     * When closing the interface, the unfinished operation is returned.
     *
     * @param type {@link String}
     */
    void onCloseUIResult(String type);

    /**
     * bind reward server callback
     *
     * @param isSuccess {@link boolean}
     */
    void onFinishRewardServerResult(boolean isSuccess, String message);
}
