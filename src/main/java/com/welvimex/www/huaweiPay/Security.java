/*
 * Verifies Huawei purchase data against its signature with an RSA public key. The three-argument
 * form fixes SHA256WithRSA, and the four-argument form takes any algorithm name. Empty inputs and
 * any failure return false with an info log under TAG.
 */
package com.welvimex.www.huaweiPay;

import android.text.TextUtils;
import android.util.Base64;

import com.jalmenex.www.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 华为支付验签：用支付公钥（Base64 X.509）校验 inAppPurchaseData 的 RSA 签名。
 */
public class Security {
    private static final String TAG = "FTHuaweiPay";
    private static final String SIGN_ALGORITHM = "SHA256WithRSA";

    public static boolean doCheck(String content, String sign, String publicKey) {
        // This default applies unless the caller names another algorithm through the four-argument
        // form.
        return doCheck(content, sign, publicKey, SIGN_ALGORITHM);
    }

    public static boolean doCheck(String content, String sign, String publicKey, String signAlgorithm) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            LogUtil.i(TAG, "doCheck: data, signature or public key is empty");
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            // An unknown algorithm name throws NoSuchAlgorithmException, which the catch below
            // turns into false.
            Signature signature = Signature.getInstance(signAlgorithm);
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // The verify result is returned directly, with no log line when the signature does not
            // match.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.i(TAG, "doCheck failed: " + e.getMessage());
            return false;
        }
    }
}
