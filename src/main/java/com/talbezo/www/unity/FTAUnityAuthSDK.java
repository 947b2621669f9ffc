/*
 * Holds one lazily built instance and exposes methods that take only an Activity, ints and
 * strings. Callers pass platform indexes and never handle SDK enum or logic types. Nearly every
 * method delegates to the TalbeZoLogical singleton; setEnvironment alone writes straight to
 * AuthConstant.
 */
package com.talbezo.www.unity;

import android.app.Activity;

import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.logical.TalbeZoLogical;

/**
 * Unity-facing entry point: every call forwards to TalbeZoLogical, first turning int platform
 * indexes into AuthConstant.Platform.
 */
public class FTAUnityAuthSDK {

    /**
     * Holder idiom: the JVM initializes this nested class on first use, once and thread-safely, so
     * INSTANCE is built on the first getInstance call.
     */
    private static class FTAUnityAuthSDKHolder {
        private static final FTAUnityAuthSDK INSTANCE = new FTAUnityAuthSDK();
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private FTAUnityAuthSDK() {
    }

    public static FTAUnityAuthSDK getInstance() {
        return FTAUnityAuthSDK.FTAUnityAuthSDKHolder.INSTANCE;
    }

    /**
     * The listener and credentials go to TalbeZoLogical unchanged.
     */
    public void init(Activity context, String game_id, String app_key, boolean isDebug, TalbeZoJsonListener talbeZoJsonListener) {
        TalbeZoLogical.getInstance().init(context, game_id, app_key, isDebug, talbeZoJsonListener);
    }

    public void signInAnonymously(Activity activity) {
        // Uses the fixed Anonymously platform, so it takes no index.
        TalbeZoLogical.getInstance().signIn(activity, AuthConstant.Platform.Anonymously);
    }

    public void signInPlatform(Activity activity, int platformIndex) {
        // The int is mapped through Platform.getPlatform, and the result goes to signIn without a
        // check.
        AuthConstant.Platform platform = AuthConstant.Platform.getPlatform(platformIndex);
        TalbeZoLogical.getInstance().signIn(activity, platform);
    }

    public void bind(Activity activity, int platformIndex) {
        AuthConstant.Platform platform = AuthConstant.Platform.getPlatform(platformIndex);
        TalbeZoLogical.getInstance().bindPost(activity, platform);
    }

    public void unbind(Activity activity, int platformIndex) {
        AuthConstant.Platform platform = AuthConstant.Platform.getPlatform(platformIndex);
        TalbeZoLogical.getInstance().unbindPost(activity, platform);
    }

    public void showAuth(Activity activity) {
        // Always passes true and a null third argument, so callers cannot change those options.
        TalbeZoLogical.getInstance().authAndLogin(activity, true, null);
    }

    public void showBind(Activity activity) {
        TalbeZoLogical.getInstance().showBind(activity);
    }

    public void logout(Activity activity) {
        TalbeZoLogical.getInstance().logout(activity);
    }

    public String getCurrentUser(Activity activity) {
        return TalbeZoLogical.getInstance().getCurrentUser(activity);
    }

    public void refreshCurrentUser(Activity activity) {
        TalbeZoLogical.getInstance().refreshCurrentUser(activity);
    }

    public String getConflictUser(Activity activity) {
        return TalbeZoLogical.getInstance().getConflictUser(activity);
    }

    public void switchToBindUser(Activity activity) {
        TalbeZoLogical.getInstance().switchToBindUser(activity);
    }

    public void enforceBindToCurrentUser(Activity activity) {
        TalbeZoLogical.getInstance().enforceBindToCurrentUser(activity);
    }

    public void setEnvironment(String value) {
        // Bypasses TalbeZoLogical and sets the environment value directly on AuthConstant.
        AuthConstant.setSdkEnvironment(value);
    }

    public void finishReward() {
        // finishReward and finishRewardServer call the same method and differ only in this flag:
        // true here, false there.
        TalbeZoLogical.getInstance().postBindReward(true);
    }

    public void finishRewardServer() {
        TalbeZoLogical.getInstance().postBindReward(false);
    }

    /**
     * share on the given platform
     */
    public void share(Activity context, int type, String description, String url, TalbeZoShareJsonListener talbeZoShareJsonListener) {
        // type is a platform index, mapped the same way as in signInPlatform.
        AuthConstant.Platform platform = AuthConstant.Platform.getPlatform(type);
        TalbeZoLogical.getInstance().shareSDK(context, platform, description, url, talbeZoShareJsonListener);
    }
}
