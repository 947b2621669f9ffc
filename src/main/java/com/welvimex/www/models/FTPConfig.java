/*
 * Reads the app ID and the Google public key from string resources once and caches them in a
 * process-wide singleton. The context matters only on the first getInstance call; later calls
 * return the cached values whatever context they pass.
 */
package com.welvimex.www.models;

import android.content.Context;
import android.content.res.Resources;

/**
 * 支付配置，随应用资源发布（res/values/welvimex_ftp_config.xml）。
 */
public class FTPConfig {
    private static FTPConfig instance;
    private final FTP ftp;

    private FTPConfig(Context context) {
        ftp = new FTP(getString(context, "welvimex_ftp_app_id"), getString(context, "welvimex_ftp_google_public_key"));
    }

    public static synchronized FTPConfig getInstance(Context context) {
        if (instance == null) {
            instance = new FTPConfig(context);
        }
        return instance;
    }

    public FTP getFTP() {
        return ftp;
    }

    private static String getString(Context context, String name) {
        Resources res = context.getResources();
        // Looks resources up by name at runtime, so the host need not define them; a missing one
        // has id 0 and gives "", and an empty key passed to Security.verifyPurchase makes it
        // return false.
        int id = res.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : res.getString(id);
    }

    public static class FTP {
        private final String appId;
        private final String googlePublicKey;

        FTP(String appId, String googlePublicKey) {
            this.appId = appId;
            this.googlePublicKey = googlePublicKey;
        }

        public String getAppId() {
            return appId;
        }

        /** Base64 的 RSA 公钥（X.509），用于校验购买签名 */
        public String getGooglePublicKey() {
            return googlePublicKey;
        }
    }
}
