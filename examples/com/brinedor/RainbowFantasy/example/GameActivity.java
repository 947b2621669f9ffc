/*
 * Chains the game's sign-in and payment flows and forwards every SDK result to Unity. onCreate
 * starts the analytics SDK, points the auth SDK at authUrl and initialises it. A successful init
 * triggers an anonymous sign-in. A sign-in whose JSON parses into a user calls startPayment, which
 * sets the analytics user, points the payment HTTP layer at paymentUrl, initialises both payment
 * SDKs, asks for product info and starts a purchase. Each callback passes its result to toUnity,
 * which prints it and sends it to the SDKManager object. Both static URLs must be set before the
 * activity is created.
 */
package com.brinedor.RainbowFantasy.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.jalmenex.www.FTAConfigOptions;
import com.jalmenex.www.JalmeNex;
import com.talbezo.www.bean.UserInfoBean;
import com.talbezo.www.unity.FTAUnityAuthSDK;
import com.talbezo.www.unity.TalbeZoJsonListener;
import com.talbezo.www.utils.Unity2Android;
import com.unity3d.player.UnityPlayer;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.UntiyGetProductsCallback;
import com.welvimex.www.googlepay.FTGooglePaySDKApi;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.models.FTPConfig;

/**
 * The host's part of the game: what its Unity activity does with the SDKs. Each result goes to the
 * game through Unity2Android.callUnity and is printed.
 */
public class GameActivity extends Activity {
    /** The game object in Unity that receives the SDKs' results. */
    static final String UNITY_OBJECT = "SDKManager";
    /** The servers' addresses (the SDKs' own settings point at them). */
    static String authUrl;
    /**
     * Read only in startPayment, so it must be set before sign-in completes; authUrl is read
     * earlier, in onCreate.
     */
    static String paymentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any SDK is started.
        UnityPlayer.currentActivity = this;
        JalmeNex.startWithConfigOptions(this, new FTAConfigOptions().isDebug(true));

        final FTAUnityAuthSDK auth = FTAUnityAuthSDK.getInstance();
        // The auth base URL is changed here, before init, so that init and the requests after it
        // use authUrl.
        auth.setEnvironment(authUrl);
        // The listener's callbacks carry the results of the calls made through auth, each
        // forwarded under its own Unity method name.
        auth.init(this, "rainbow-fantasy", "game-secret", true, new TalbeZoJsonListener() {
            public void onInitResult(boolean isSuccess, String msg) {
                toUnity("OnInitResult", isSuccess + " " + msg);
                // A failed init is reported and ends the chain here, so neither sign-in nor
                // payment starts.
                if (isSuccess) {
                    auth.signInAnonymously(GameActivity.this);
                }
            }

            public void onSignInResult(String userJson, String msg) {
                toUnity("OnSignInResult", userJson + " " + msg);
                // Gson returns null for a null or empty JSON string, so a sign-in with no user
                // JSON skips payment instead of throwing.
                UserInfoBean user = new Gson().fromJson(userJson, UserInfoBean.class);
                if (user != null) {
                    // The id comes from either appUserId or app_user_id in the JSON, per
                    // UserInfoBean's mapping.
                    startPayment(user.getAppUserId());
                }
            }

            public void onBindResult(String userJson, String msg) {
                toUnity("OnBindResult", userJson + " " + msg);
            }

            public void onUnbindResult(String userJson, String msg) {
                toUnity("OnUnbindResult", userJson + " " + msg);
            }

            public void onLogoutResult(boolean isSuccess, String msg) {
                toUnity("OnLogoutResult", isSuccess + " " + msg);
            }

            public void onCloseUIResult(String type) {
                toUnity("OnCloseUIResult", type);
            }

            public void onFinishRewardServerResult(boolean isSuccess, String message) {
                toUnity("OnFinishRewardServerResult", isSuccess + " " + message);
            }
        });
    }

    /** Signed in: track it, then init the payment SDK, ask for the products and buy one. */
    private void startPayment(String userId) {
        // The user id is set before the login event is tracked.
        JalmeNex.sharedInstance().loginUserId(userId);
        JalmeNex.sharedInstance().trackEvent("login");

        // Set before any payment SDK call below.
        FTPHttpAgency.setTmp_httpUrl(paymentUrl);
        // The app id comes from the payment SDK's own config; the init result reaches Unity as
        // OnPayInitResult.
        WELVIMEX.init(this, FTPConfig.getInstance(this).getFTP().getAppId(), result -> toUnity("OnPayInitResult", result));
        FTGooglePaySDKApi pay = FTGooglePaySDKApi.getInstance();
        pay.init(this);
        pay.updateUserId(userId);
        // Product ids are passed as a JSON array string, here one id, with an empty JSON array as
        // the second list.
        pay.getProductItemsInfo(this, "[\"gem_100\"]", "[]", new UntiyGetProductsCallback() {
            public void onProductsInfo(String products) {
                toUnity("OnProductsInfo", products);
            }

            // A failure reaches Unity under the same method as success, with the text "failed".
            public void onFailed() {
                toUnity("OnProductsInfo", "failed");
            }
        });
        // Started right after the product request, without waiting for it or for the init result
        // above.
        pay.pay(this, "gem_100", "inapp", 99, "level-3", new PaymentCallbackForUnity() {
            public void onPaymentResult(String paymentResult) {
                toUnity("OnPaymentResult", paymentResult);
            }

            // GameExample waits for this method name to decide the run is over.
            public void onOrderVerifyResult(String paymentResult) {
                toUnity("OnOrderVerifyResult", paymentResult);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results of screens the payment SDK started back to it.
        WELVIMEX.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * The method name becomes the Unity method called on UNITY_OBJECT, and message is its single
     * argument.
     */
    private void toUnity(String method, String message) {
        System.out.println("[game] " + method + ": " + message);
        Unity2Android.callUnity(UNITY_OBJECT, method, message);
    }
}
