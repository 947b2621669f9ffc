/*
 * Runs the Unity wrapper FTAUnityAuthSDK through init, anonymous sign-in, two server rewards, the
 * auth screen and logout in one test, recording each string callback. Successes arrive with an
 * empty message, and the two expected failures carry JSON with a code. The test checks those
 * codes, replaces the failure entries with fixed text, then compares the whole sequence in order.
 */
package com.talbezo.www.unity;

import static com.talbezo.www.AuthHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.talbezo.www.AuthHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** FTAUnityAuthSDK as Unity calls it: the results arrive as strings. */
@RunWith(RobolectricTestRunner.class)
public class FTAUnityAuthSDKTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final TalbeZoJsonListener listener = new TalbeZoJsonListener() {
        public void onInitResult(boolean ok, String msg) { events.add("init:" + ok + ":" + msg); }
        public void onSignInResult(String userJson, String msg) { events.add("signIn:" + userJson + ":" + msg); }
        public void onBindResult(String userJson, String msg) { events.add("bind:" + userJson + ":" + msg); }
        public void onUnbindResult(String userJson, String msg) { events.add("unbind:" + userJson + ":" + msg); }
        public void onLogoutResult(boolean ok, String msg) { events.add("logout:" + ok + ":" + msg); }
        public void onCloseUIResult(String userJson) { events.add("close:" + userJson); }
        public void onFinishRewardServerResult(boolean ok, String msg) { events.add("reward:" + ok + ":" + msg); }
    };

    @Test
    public void jsonListenerReceivesTheResultsAsStrings() throws Exception {
        // Called only for what it sets up; the returned server is not used here.
        AuthHost.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FTAUnityAuthSDK sdk = FTAUnityAuthSDK.getInstance();
        // The empty app id fails and the second init succeeds, so three events are expected once
        // sign-in reports.
        sdk.init(activity, "", "secret", false, listener);
        sdk.init(activity, "app-1", "secret", false, listener);
        sdk.signInAnonymously(activity);
        waitFor(() -> events.size() == 3);
        // The first reward succeeds and the second fails, making five events.
        sdk.finishRewardServer();
        waitFor(() -> events.size() == 4);
        sdk.finishRewardServer();
        waitFor(() -> events.size() == 5);
        sdk.showAuth(activity);
        AuthHost.openAndCloseLoginScreen(activity);
        // Read before logout; it must equal the JSON that both sign-in and close delivered.
        String user = sdk.getCurrentUser(activity);
        sdk.logout(activity);
        waitFor(() -> events.size() == 7);

        // Strips the fixed prefix so the rest parses as JSON, e.g. {"code":8001,...}.
        assertEquals(8001, new JSONObject(events.get(0).substring("init:false:".length())).getInt("code"));
        assertEquals(10011, new JSONObject(events.get(4).substring("reward:false:".length())).getInt("code"));
        events.set(0, "init:false");
        events.set(4, "reward:false");
        assertEquals(List.of("init:false", "init:true:", "signIn:" + user + ":", "reward:true:", "reward:false",
                "close:" + user, "logout:true:"), events);
    }
}
