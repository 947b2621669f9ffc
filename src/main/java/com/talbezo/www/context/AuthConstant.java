/*
 * Static settings and lookup tables for the sign-in SDK. Platform ties each sign-in platform's
 * index to its name, finds constants by index or name and builds class names from the name.
 * AuthError pairs each error with a numeric code, grouped as 7xxx for sharing, 8xxx for arguments
 * and sign-in state and 9xxx for HTTP and callbacks. Track constants name events. sdkEnvironment
 * and APP_VERSION_NAME are mutable statics shared by the whole process, with no locking.
 */
package com.talbezo.www.context;

/**
 * Constants of the sign-in SDK: platforms, request kinds, entrances, errors and track events.
 */
public class AuthConstant {

    /**
     * Set in init from the host's version name; sent in the request headers.
     */
    public static String APP_VERSION_NAME = "";

    /**
     * Public and mutable, so any code can change it.
     */
    public static String url_privacy = "https://auth.auth-service.example/privacy";

    /**
     * Base url of the auth server (正式地址 unless setEnvironment changed it before init).
     */
    private static String sdkEnvironment = "https://auth.auth-service.example";

    public static String getSdkEnvironment() {
        return sdkEnvironment;
    }

    /**
     * No check is made: any string, including null, becomes the base URL for whatever reads it
     * afterwards.
     */
    public static void setSdkEnvironment(String environment) {
        sdkEnvironment = environment;
    }

    /**
     * Sign-in platforms. The name gives the class loaded by reflection:
     * com.talbezo.www.ui.NAMEPlatform and com.talbezo.www.share.NAMESharePlatform.
     */
    public enum Platform {
        /**
         * Indexes 0 to 4 are unique, which the index lookups below depend on.
         */
        Anonymously(0, "Anonymously"),
        Facebook(1, "Facebook"),
        Line(2, "Line"),
        Twitter(3, "Twitter"),
        Google(4, "Google");

        private final int index;
        private final String name;

        Platform(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /**
         * Every constant returns the same package; the platform's own name is not part of it.
         */
        public String getPackageName() {
            return "com.talbezo.www.ui";
        }

        public String getShareClassName() {
            return "com.talbezo.www.share." + name + "SharePlatform";
        }

        /**
         * True for any constant; only null gives false.
         */
        public static boolean isContain(Platform platform) {
            for (Platform p : values()) {
                if (p == platform) {
                    return true;
                }
            }
            return false;
        }

        /**
         * null for an unknown index.
         */
        public static Platform getPlatform(int index) {
            // A linear scan: getPlatform(4) is Google, getPlatform(5) is null.
            for (Platform p : values()) {
                if (p.index == index) {
                    return p;
                }
            }
            return null;
        }

        /**
         * -1 for an unknown name.
         */
        public static int getIndex(String name) {
            // The match is exact and case-sensitive: "Google" gives 4, while "google" or null
            // gives -1.
            for (Platform p : values()) {
                if (p.name.equals(name)) {
                    return p.index;
                }
            }
            return -1;
        }

        /**
         * "" for an unknown index.
         */
        public static String getName(int index) {
            // getName(2) is "Line"; getName(9) is "".
            Platform p = getPlatform(index);
            return p == null ? "" : p.name;
        }

        /**
         * An unknown index gives "", any known one gives the same package string.
         */
        public static String getPackageName(int index) {
            Platform p = getPlatform(index);
            return p == null ? "" : p.getPackageName();
        }
    }

    /**
     * What the auth screen is asked to do.
     */
    public enum SdkType {
        auth, login, bind, unbind
    }

    /**
     * The entry the screen was opened from (showAuth or showBind).
     */
    public enum Entrance {
        auth, bind
    }

    /**
     * Which host callback the screen finishes with.
     */
    public enum CallbakClient {
        auth, logout
    }

    public enum ErrorType {
        TalbeZoError, NetworkError, FacebookError, GoogleError, TwitterError, LineError
    }

    /**
     * SDK errors: code, message and type of the ErrorBean.
     */
    public enum AuthError {
        /**
         * 8001 to 8007 cover missing arguments and sign-in or bind state.
         */
        parameter_appid(8001, "appid is empty"),
        parameter_appSecret(8002, "appSecret is empty"),
        parameter_activity(8003, "activity is null"),
        auth_platform(8004, "platform is not supported"),
        bind(8005, "not signed in"),
        bind_force(8006, "no conflicting account to bind"),
        switch_noauth(8007, "no conflicting account to switch to"),
        /**
         * 9001 and 9002 cover HTTP and callback failures.
         */
        auth_init_http(9001, "http is error"),
        result_exception(9002, "callback exception"),
        /**
         * 7001 to 7011 cover sharing.
         */
        share_error_platform_empty(7001, "share platform is empty"),
        share_error_platform_notsupport(7002, "share platform is not supported"),
        share_error_config(7003, "share platform config is missing in strings.xml"),
        share_error_unknown(7004, "share unknown error"),
        share_error_exception(7005, "share exception"),
        share_error_activity(7006, "share activity is null"),
        share_error_facebook_content(7007, "facebook share content is empty"),
        share_error_facebook_url(7008, "facebook share url is empty"),
        share_error_facebook_dialog(7009, "facebook share dialog is null"),
        share_error_facebook_nocanshow_ShareLinkContent(7010, "facebook can not show ShareLinkContent"),
        share_error_twitter_allempty(7011, "twitter share text and url are empty");

        private final int code;
        private final String msg;

        AuthError(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        /**
         * Every constant reports the TalbeZoError type, whatever its code.
         */
        public String getType() {
            return ErrorType.TalbeZoError.name();
        }
    }

    /**
     * Track events; the constant's name is the event name.
     */
    public enum Track {
        /**
         * Renaming a constant changes the event name that gets tracked.
         */
        auth_sdk_ini,
        request_result,
        sdk_auth_init_result,
        sdk_auth_sign_in_anonymously,
        sdk_auth_sign_in_platform,
        sdk_auth_sign_in_result,
        sdk_auth_show_auth_ui,
        sdk_auth_show_bind_ui,
        sdk_auth_third_auth,
        sdk_auth_bind_platform,
        sdk_auth_bind_result,
        sdk_auth_unbind_platform,
        sdk_auth_unbind_result,
        sdk_auth_enforce_bind,
        sdk_auth_switch_to_user,
        sdk_auth_refresh_user,
        sdk_auth_logout,
        sdk_auth_logout_result,
        sdk_auth_closeui_result,
        sdk_auth_finish_reward,
        sdk_auth_finish_reward_server,
        sdk_auth_finish_reward_server_result
    }
}
