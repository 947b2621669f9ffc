package com.talbezo.www;

import android.app.Activity;

import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.listeners.TalbeZoListener;
import com.talbezo.www.listeners.TalbeZoShareListener;
import com.talbezo.www.logical.TalbeZoLogical;

/**
 * Main class of FTAAuth sdk
 */
public class TalbeZo {

    /**
     * Private so that the holder's INSTANCE is the only TalbeZo ever created.
     */
    private TalbeZo() {
    }

    /**
     * @return instance of TalbeZo
     */
    public static TalbeZo getInstance() {
        // The first call loads TalbeZoHolder, and JVM class initialisation creates INSTANCE
        // exactly once, thread-safely, without locking.
        return TalbeZoHolder.INSTANCE;
    }

    /**
     * init Auth sdk
     * @param activity activity
     * @param appID appID
     * @param appSecret appSecret
     * @param isDebug set debug mode
     * @param listener TalbeZoListener
     */
    public void init( Activity activity,  String appID,  String appSecret,  boolean isDebug,  TalbeZoListener listener) {
        // This class holds no state. Every method forwards to the TalbeZoLogical singleton, so
        // init must run there before the other calls.
        TalbeZoLogical.getInstance().init(activity, appID, appSecret, isDebug, listener);
    }

    /**
     * anonymously login with no UI
     * @param activity activity
     */
    public void signInAnonymously( Activity activity) {
        // Anonymous sign-in goes through the same signIn path as the platforms, using
        // Platform.Anonymously.
        TalbeZoLogical.getInstance().signIn(activity,AuthConstant.Platform.Anonymously);
    }

    /**
     * signin with no UI
     * @param activity activity
     * @param platform third platform
     */
    public void signInPlatform( Activity activity, AuthConstant.Platform platform) {
        TalbeZoLogical.getInstance().signIn(activity, platform);
    }

    /**
     * bind with no UI
     * @param activity activity
     * @param platform third platform
     */
    public void bind( Activity activity, AuthConstant.Platform platform) {
        TalbeZoLogical.getInstance().bindPost(activity, platform);
    }

    /**
     * unbind with no UI
     * @param activity activity
     * @param platform third platform
     */
    public void unbind( Activity activity, AuthConstant.Platform platform) {
        TalbeZoLogical.getInstance().unbindPost(activity, platform);
    }

    /**
     * login with UI
     * @param activity activity
     */
    public void showAuth(Activity activity) {
        TalbeZoLogical.getInstance().authAndLogin(activity,true, null);
    }

    /**
     *bind with UI
     * @param activity activity
     */
    public void showBind( Activity activity) {
        TalbeZoLogical.getInstance().showBind(activity);
    }

    /**
     * logout
     * @param activity activity
     */
    public void logout( Activity activity) {
        TalbeZoLogical.getInstance().logout(activity);
    }

    /**
     * get current user's profile
     * @param activity activity
     * @return current user's profile
     */
    public String getCurrentUser( Activity activity) {
        return TalbeZoLogical.getInstance().getCurrentUser(activity);
    }

    /**
     * refresh current user's profile
     * @param activity activity
     */
    public void refreshCurrentUser( Activity activity) {
        TalbeZoLogical.getInstance().refreshCurrentUser(activity);
    }

    /**
     * get the target user profile on switch account
     * @param activity activity
     * @return the target user profile on switch account
     */
    public String getConflictUser( Activity activity) {
        return TalbeZoLogical.getInstance().getConflictUser(activity);
    }

    /**
     * switch to current user's bind account
     * @param activity  activity
     */
    public void switchToBindUser( Activity activity) {
        TalbeZoLogical.getInstance().switchToBindUser(activity);
    }

    /**
     * bind current user's account to anonymous user
     * @param activity  activity
     */
    public void enforceBindToCurrentUser(Activity activity){
        TalbeZoLogical.getInstance().enforceBindToCurrentUser(activity);
    }

    /**
     * set Environment
     * @param environment environment
     */
    public void setEnvironment( String environment ){
        // This writes a static in AuthConstant, so it applies to the whole process rather than to
        // this instance.
        AuthConstant.setSdkEnvironment(environment);
    }

    /**
     *  finish the bind or signin reward on the client
     */
    public void finishReward( ){
        // Uses the same call as finishRewardServer. true selects finishing on the client;
        // finishRewardServer passes false for the server.
        TalbeZoLogical.getInstance().postBindReward(true);
    }

    /**
     *  finish the bind or signin reward on the server
     */
    public void finishRewardServer(){
        TalbeZoLogical.getInstance().postBindReward(false);
    }

    /**
     * for share
     * @param activity activity
     * @param platform third platform
     * @param description description
     * @param url url
     * @param listener share listener
     */
    public void share( Activity activity, AuthConstant.Platform platform,  String description,  String url, TalbeZoShareListener listener){
        TalbeZoLogical.getInstance().shareSDK(activity,platform,description,url,listener);
    }

    /**
     * This class is loaded only when getInstance first reads INSTANCE, which keeps creation lazy.
     */
    private static class TalbeZoHolder {
        private static final TalbeZo INSTANCE = new TalbeZo();
    }
}
