/*
 * Runs GameActivity under Robolectric until its purchase reaches order verification. It starts the
 * auth and payment servers, writes their URLs into GameActivity's static fields, lists one product
 * with BillingClient and builds the activity. It then pumps the main looper and opens any activity
 * the game started, until UnityPlayer.sentMessages holds an OnOrderVerifyResult or 20 seconds
 * pass. The run makes no assertions; it prints how many messages went to Unity.
 */
package com.brinedor.RainbowFantasy.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.brinedor.stubs.AuthServer;
import com.brinedor.stubs.PaymentServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the game's activity under Robolectric against the two server stand-ins, and opens each screen
 * the SDKs start, as the device would. Run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        // Both URLs are set before the activity is built, because onCreate reads authUrl.
        AuthServer authServer = new AuthServer().start();
        PaymentServer paymentServer = new PaymentServer();
        GameActivity.authUrl = authServer.url();
        // start() returns the server's URL, which is used directly as paymentUrl.
        GameActivity.paymentUrl = paymentServer.start();
        // the product as the store lists it
        BillingClient.addSkuDetails(new SkuDetails(new JSONObject().put("productId", "gem_100").put("type", "inapp")
                .put("price", "$0.99").put("price_amount_micros", 990000).put("price_currency_code", "USD")
                .put("title", "100 gems").toString()));

        // setup() drives the activity through create, start and resume, so onCreate starts the SDK
        // chain here.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The deadline is 20000 ms from now; reaching it ends the loop the same way success does.
        long end = System.currentTimeMillis() + 20000;
        while (!unityGot("OnOrderVerifyResult") && System.currentTimeMillis() < end) {
            // Runs tasks posted to the main thread, which is where queued SDK work and callbacks
            // run in Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            // Each started intent is returned once; its class is built from the component name,
            // run through setup and destroyed at once, so its startup code runs as on a device.
            Intent screen = shadowOf(game).getNextStartedActivity();
            if (screen != null) {
                Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen)
                        .setup().destroy();
            }
            // Gives background threads, such as FtRetrofit's workers, time between looper pumps.
            Thread.sleep(20);
        }
        System.out.println("[example] messages sent to Unity: " + UnityPlayer.sentMessages.size());
        authServer.stop();
        paymentServer.stop();
    }

    /**
     * Locks the list while scanning, since messages can be added from other threads; index 1 of
     * each entry is compared with the method name.
     */
    private static boolean unityGot(String method) {
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                if (method.equals(message[1])) {
                    return true;
                }
            }
        }
        return false;
    }
}
