package com.talbezo.www;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brinedor.stubs.AuthServer;
import com.talbezo.www.ui.AuthLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Test host of the sign-in SDK: one auth server per test JVM (the SDK keeps its first url), and
 * waits that run the main looper.
 */
public class AuthHost {
    private static AuthServer server;

    /** Starts the server and points the SDK at it (before init). */
    public static synchronized AuthServer server() throws Exception {
        if (server == null) {
            server = new AuthServer().start();
            TalbeZo.getInstance().setEnvironment(server.url());
        }
        return server;
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the SDK started from host and closes it with its close button. */
    public static void openAndCloseLoginScreen(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null || !AuthLoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
            fail("AuthLoginActivity not started: " + intent);
        }
        ActivityController<AuthLoginActivity> screen = Robolectric.buildActivity(AuthLoginActivity.class, intent).setup();
        screen.get().findViewById(R.id.btn_closed).performClick();
        if (!screen.get().isFinishing()) {
            fail("login screen still open");
        }
        screen.destroy();
    }
}
