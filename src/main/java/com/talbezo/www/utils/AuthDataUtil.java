/*
 * Persists the SDK's session data as JSON strings in one preferences file and reads it back either
 * as beans or as raw JSON. Every accessor goes through sp(), which builds the shared helper on
 * first use, so init must have supplied an activity, or setContext a context, before any read or
 * write. Each kind of data has a check (contain), a getter that parses with Gson, and an update
 * that overwrites the old value. An absent key reads as the empty string, and Gson parses that to
 * null, so the getters return null instead of throwing when nothing is stored.
 */
package com.talbezo.www.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talbezo.www.bean.ConflictUserInfoBean;
import com.talbezo.www.bean.ThirdAuthBean;
import com.talbezo.www.bean.UserInfoBean;
import com.talbezo.www.http.response.ResponseAuth;
import com.talbezo.www.http.response.ResponseLogin;
import com.talbezo.www.logical.TalbeZoLogical;

import org.json.JSONObject;

/**
 * The SDK's stored state: auth (SP_HTTP_AUTH), user (SP_HTTP_LOGIN), platform list
 * (SP_HTTP_PLATFORM), the conflicting account and its auth, the last third-party auth, and the
 * local reward flag SP_BINDREWARD_appUserId.
 */
public class AuthDataUtil {
    private static final String SP_HTTP_AUTH = "SP_HTTP_AUTH";
    private static final String SP_HTTP_LOGIN = "SP_HTTP_LOGIN";
    private static final String SP_HTTP_PLATFORM = "SP_HTTP_PLATFORM";
    private static final String SP_CONFLICT_USER = "SP_CONFLICT_USER";
    private static final String SP_CONFLICT_AUTH = "SP_CONFLICT_AUTH";
    private static final String SP_THIRD_AUTH = "SP_THIRD_AUTH";
    private static final String SP_BINDREWARD = "SP_BINDREWARD_";

    /**
     * Shared by every method; it stays null until setContext gets a non-null context and is never
     * replaced after that.
     */
    public static SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Made once; later contexts share the same file.
     */
    public static void setContext(Context context) {
        if (sharedPreferencesHelper == null && context != null) {
            sharedPreferencesHelper = new SharedPreferencesHelper(context);
        }
    }

    /**
     * Without a context given, the activity given to init.
     */
    private static SharedPreferencesHelper sp() {
        // Checked on every call, so the helper is built at most once and later calls go straight
        // to the return.
        if (sharedPreferencesHelper == null) {
            setContext(TalbeZoLogical.getInstance().getInitActivity());
        }
        return sharedPreferencesHelper;
    }

    private static String get(String key) {
        // Every key here is written only through put(String), so the cast to String holds; a
        // missing key gives the empty string, never null.
        return (String) sp().getSharedPreference(key, "");
    }

    /**
     * A user JSON from the server (snake or camel keys) in the form the host gets: camel keys,
     * the betta id left out.
     */
    private static String toUserJson(String data) {
        ResponseLogin login = new Gson().fromJson(data, ResponseLogin.class);
        // The second Gson writes only fields that carry @Expose, so any field ResponseLogin parsed
        // without that mark is dropped from the stored JSON.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(login);
    }

    public static boolean isAuth() {
        // Only presence counts: any stored value, even an empty string, makes this true.
        return sp().contain(SP_HTTP_AUTH);
    }

    public static boolean isLogin() {
        return sp().contain(SP_HTTP_LOGIN);
    }

    public static ResponseAuth getResponseAuth() {
        return new Gson().fromJson(get(SP_HTTP_AUTH), ResponseAuth.class);
    }

    public static void updateResponseAuth(String data) {
        sp().put(SP_HTTP_AUTH, data);
    }

    public static UserInfoBean getUserInfoBean() {
        return new Gson().fromJson(get(SP_HTTP_LOGIN), UserInfoBean.class);
    }

    public static String getUserInfoJson() {
        return get(SP_HTTP_LOGIN);
    }

    public static void updateUserInfoBean(String data) {
        // An empty payload leaves the user already stored untouched instead of replacing it.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        sp().put(SP_HTTP_LOGIN, toUserJson(data));
    }

    /**
     * Sets firstBindReward of the stored user.
     */
    public static void updateUserInfoBindReward(boolean firstBindReward) {
        try {
            // Edits the stored JSON in place and keeps its other keys; with no user stored, the
            // empty string fails to parse, the exception is caught and nothing is written.
            JSONObject user = new JSONObject(get(SP_HTTP_LOGIN));
            user.put("firstBindReward", firstBindReward);
            sp().put(SP_HTTP_LOGIN, user.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updatePlatformBean(String data) {
        sp().put(SP_HTTP_PLATFORM, data);
    }

    public static boolean isConflictUserInfoBean() {
        return sp().contain(SP_CONFLICT_USER);
    }

    public static ConflictUserInfoBean getConflictUserInfoBean() {
        return new Gson().fromJson(get(SP_CONFLICT_USER), ConflictUserInfoBean.class);
    }

    public static String getConflictUserInfoJson() {
        return get(SP_CONFLICT_USER);
    }

    public static void updateConflictUserInfoBean(String data) {
        sp().put(SP_CONFLICT_USER, toUserJson(data));
    }

    public static void deleConflictUser() {
        sp().remove(SP_CONFLICT_USER);
    }

    public static boolean isConflictUserAuth() {
        return sp().contain(SP_CONFLICT_AUTH);
    }

    public static ResponseAuth getConflictUserAuth() {
        return new Gson().fromJson(get(SP_CONFLICT_AUTH), ResponseAuth.class);
    }

    public static String getConflictUserAuthJson() {
        return get(SP_CONFLICT_AUTH);
    }

    public static void updateConflictUserAuth(String json) {
        sp().put(SP_CONFLICT_AUTH, json);
    }

    public static void deleConflictUserAuth() {
        sp().remove(SP_CONFLICT_AUTH);
    }

    public static boolean isThirdAuthBean() {
        return sp().contain(SP_THIRD_AUTH);
    }

    public static ThirdAuthBean getThirdAuthBean() {
        return new Gson().fromJson(get(SP_THIRD_AUTH), ThirdAuthBean.class);
    }

    public static void updateThirdAuthBean(String json) {
        sp().put(SP_THIRD_AUTH, json);
    }

    /**
     * A reward report flagged local (finishReward) and not yet answered by the server.
     */
    public static boolean isLocal(String appUserId) {
        // The key is the prefix plus the id, e.g. appUserId "42" gives SP_BINDREWARD_42, so each
        // user has its own flag; a null id becomes the text null.
        return sp().contain(SP_BINDREWARD + appUserId);
    }

    public static void updateIsLocal(String appUserId, String bettaId) {
        // The value stored is the bettaId, but isLocal checks only that the key exists.
        sp().put(SP_BINDREWARD + appUserId, bettaId);
    }

    public static void deleIsLocal(String appUserId) {
        sp().remove(SP_BINDREWARD + appUserId);
    }

    /**
     * Logout: drops the account's data; the platform list and pending reward reports stay.
     */
    public static void reset() {
        // Each remove commits on its own, so isAuth and isLogin turn false as soon as their own
        // key is gone, before the remaining removals run.
        sp().remove(SP_HTTP_AUTH);
        sp().remove(SP_HTTP_LOGIN);
        sp().remove(SP_CONFLICT_USER);
        sp().remove(SP_CONFLICT_AUTH);
        sp().remove(SP_THIRD_AUTH);
    }
}
