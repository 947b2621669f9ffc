/*
 * Checks a Google Play purchase. The Base64 public key is decoded into an X.509 RSA key, the
 * signed JSON is fed in as UTF-8 bytes, and the Base64-decoded signature is checked against it. A
 * missing input or any exception during decoding or verification gives false plus a log line,
 * never a thrown error.
 */
package com.welvimex.www.googlepay;

import android.text.TextUtils;
import android.util.Base64;

import com.jalmenex.www.utils.LogUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Google Play 购买签名校验：用应用的 Base64 RSA 公钥验证 purchase JSON 的 SHA1withRSA 签名。
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @return 签名有效时为 true；缺少参数、公钥或签名无法解析、签名不符时为 false
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Rejects the call before any crypto work, so an unconfigured public key shows up as this
        // log line.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LogUtil.e("Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // The bytes must match the signed JSON exactly; reformatting or re-serialising it
            // makes verification fail.
            sig.update(signedData.getBytes("UTF-8"));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                LogUtil.e("Signature verification failed.");
                return false;
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("Purchase verification failed: " + e);
            return false;
        }
    }
}
