/*
 * Drives the TalbeZo singleton through its host-facing calls under Robolectric, against the
 * AuthServer from AuthHost. Every listener callback is recorded in one shared list as a
 * "kind:ok:code" string. The SDK keeps the listener from its one successful init, so the init
 * sequence runs once, in the first setUp that finds no server. Its outcomes are copied into static
 * fields that the init test only asserts. Each test starts with an empty event list, and tearDown
 * logs out so the next test begins signed out. Results arrive asynchronously, so tests poll with
 * AuthHost.waitFor.
 */
package com.talbezo.www;

import static com.talbezo.www.AuthHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinedor.stubs.AuthServer;
import com.ftcomm.www.utils.MD5Util;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.UserInfoBean;
import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.http.HeaderSignWay;
import com.talbezo.www.listeners.TalbeZoListener;
import com.talbezo.www.ui.AuthLoginActivity;
import com.talbezo.www.utils.AuthDataUtil;
import com.talbezo.www.utils.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** TalbeZo as a host calls it, against the auth server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TalbeZoTest {
    /** The SDK keeps the listener and activity of its one successful init. */
    private static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Events produced by the single init run, kept so the init test can assert them after setUp
     * has cleared events.
     */
    private static final List<String> initEvents = new ArrayList<>();
    /**
     * User passed to the last onSignInResult; it is static because the listener that sets it is
     * static.
     */
    private static UserInfoBean user;
    /**
     * Platform JSON that init stored under SP_HTTP_PLATFORM; the showAuth test writes it back into
     * its own preferences.
     */
    private static String initPlatforms;
    /**
     * Number of bind-reward callbacks the server had received once the init wait ended.
     */
    private static int initRewardReports;
    /**
     * Whether the seeded user's local reward flag was still set when the init wait ended; true
     * means the 5-second deadline ran out first.
     */
    private static boolean initRewardPending;
    /**
     * Stays null until the first setUp, so its being non-null marks the one-time init as done.
     */
    private static AuthServer server;

    /**
     * The same singleton serves every test, so sign-in state carries over unless tearDown logs
     * out.
     */
    private final TalbeZo sdk = TalbeZo.getInstance();
    private Activity activity;
    /**
     * Only the showAuth test sets this; each test instance starts with null.
     */
    private ActivityController<AuthLoginActivity> loginScreen;

    /**
     * Registered once, in the first setUp, and shared by every later test instance. For callbacks
     * that carry a user, ok means the user was non-null.
     */
    private static final TalbeZoListener listener = new TalbeZoListener() {
        public void onInitResult(boolean status, ErrorBean error) { add("init", status, error); }
        public void onSignInResult(UserInfoBean u, ErrorBean error) { user = u; add("signIn", u != null, error); }
        public void onBindResult(UserInfoBean u, ErrorBean error) { add("bind", u != null, error); }
        public void onFinishRewardServerResult(boolean status, ErrorBean error) { add("reward", status, error); }
        public void onUnbindResult(UserInfoBean u, ErrorBean error) { add("unbind", u != null, error); }
        public void onLogoutResult(boolean status, ErrorBean error) { add("logout", status, error); }
        public void onCloseUIResult(UserInfoBean u) { add("close", u != null, null); }
    };

    /**
     * For example, a failed bind with error code 8005 becomes "bind:false:8005", and a null error
     * becomes code 0, giving "init:true:0".
     */
    private static void add(String kind, boolean ok, ErrorBean error) {
        events.add(kind + ":" + ok + ":" + (error == null ? 0 : error.code));
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Callbacks from the previous test's tearDown logout would otherwise still be in the list.
        events.clear();
        if (server == null) {
            server = AuthHost.server();
            server.setPlatforms(0, 1, 4);
            // an earlier run: a signed-in user whose local bind reward report got no answer
            JSONObject auth = post("/sdk/auth", "{\"third_platform\":0}");
            JSONObject login = post("/sdk/login", auth.toString());
            String id = login.getString("app_user_id");
            // AuthDataUtil needs a context before its update calls can store anything.
            AuthDataUtil.setContext(activity);
            AuthDataUtil.updateResponseAuth(auth.toString());
            AuthDataUtil.updateUserInfoBean(login.toString());
            AuthDataUtil.updateIsLocal(id, auth.getString("betta_id"));
            // An empty app id, then an empty secret, then a valid pair; the test expects 8001,
            // 8002 and success, and only the last init is kept.
            sdk.init(activity, "", "secret", false, listener);
            sdk.init(activity, "app-1", "", false, listener);
            sdk.init(activity, "app-1", "secret", false, listener);
            SharedPreferencesHelper stored = new SharedPreferencesHelper(activity);
            // The wait needs all three init events and the stored platform list. If the local flag
            // is never cleared, the wait stops at the deadline instead of hanging, and the init
            // test then fails on initRewardPending.
            long end = System.currentTimeMillis() + 5000; // for the resent report's answer
            waitFor(() -> events.size() == 3 && stored.contain("SP_HTTP_PLATFORM")
                    && (!AuthDataUtil.isLocal(id) || System.currentTimeMillis() > end));
            initPlatforms = (String) stored.getSharedPreference("SP_HTTP_PLATFORM", "");
            initEvents.addAll(events);
            initRewardReports = server.count("/sdk/bind_reward/callback");
            initRewardPending = AuthDataUtil.isLocal(id);
            // Logs out the seeded user so the first test starts signed out; events are cleared
            // next because logout adds "logout:true:0".
            tearDown();
            events.clear();
        }
    }

    /**
     * Returns the "data" object of the JSON reply; a reply without it throws.
     */
    private static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes())).getJSONObject("data");
    }

    @After
    public void tearDown() {
        if (loginScreen != null) {
            loginScreen.destroy();
        }
        // Also runs when nobody signed in, so logout must report success then too, or the wait
        // below fails.
        sdk.logout(activity);
        waitFor(() -> events.contains("logout:true:0"));
    }

    private UserInfoBean signIn() {
        sdk.signInAnonymously(activity);
        waitFor(() -> events.contains("signIn:true:0"));
        // Cleared so the caller's assertions see only the events that come after sign-in.
        events.clear();
        return user;
    }

    @Test
    public void initRefusesEmptyAppIdAndSecretThenStoresPlatformListAndResendsPendingReward() throws Exception {
        assertEquals(List.of("init:false:8001", "init:false:8002", "init:true:0"), initEvents);
        assertEquals("[0,1,4]", new JSONObject(initPlatforms).getJSONArray("list").toString());
        assertEquals("the earlier run's reward report resent", 1, initRewardReports);
        assertFalse("local reward flag cleared", initRewardPending);
    }

    @Test
    public void signInAnonymouslyGivesUserAndSecondSignInReusesStoredAuth() {
        // The first anonymous sign-in hits /sdk/auth once. The second reuses the stored auth,
        // leaving the count unchanged and giving the same app user id.
        int auths = server.count("/sdk/auth");
        String first = signIn().getAppUserId();
        assertEquals(auths + 1, server.count("/sdk/auth"));
        assertEquals(first, signIn().getAppUserId());
        assertEquals(auths + 1, server.count("/sdk/auth"));
    }

    @Test
    public void getCurrentUserReturnsTheUsersJsonWithoutBettaId() throws Exception {
        // Returns an empty string while signed out; after sign-in it returns camelCase JSON with
        // no betta id under either spelling.
        assertEquals("", sdk.getCurrentUser(activity));
        UserInfoBean u = signIn();
        JSONObject json = new JSONObject(sdk.getCurrentUser(activity));
        assertEquals(u.getAppUserId(), json.getString("appUserId"));
        assertEquals(u.getName(), json.getString("name"));
        assertFalse(json.has("bettaId") || json.has("betta_id"));
    }

    @Test
    public void refreshCurrentUserLogsInAgain() {
        String id = signIn().getAppUserId();
        int logins = server.count("/sdk/login");
        // The refresh is expected to make one more /sdk/login call and report the same user
        // through onSignInResult.
        sdk.refreshCurrentUser(activity);
        waitFor(() -> events.contains("signIn:true:0"));
        assertEquals(logins + 1, server.count("/sdk/login"));
        assertEquals(id, user.getAppUserId());
    }

    @Test
    public void logoutClearsUserAndNextSignInMakesNewAccount() {
        String id = signIn().getAppUserId();
        // After logout the stored user is gone, so the next anonymous sign-in yields a different
        // app user id.
        sdk.logout(activity);
        waitFor(() -> events.contains("logout:true:0"));
        assertEquals("", sdk.getCurrentUser(activity));
        assertNotEquals(id, signIn().getAppUserId());
    }

    @Test
    public void finishRewardServerSucceedsOnceThen10011() {
        signIn();
        // The first server reward succeeds; the second fails with 10011.
        sdk.finishRewardServer();
        waitFor(() -> events.size() == 1);
        sdk.finishRewardServer();
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("reward:true:0", "reward:false:10011"), events);
    }

    @Test
    public void finishRewardReportsQuietlyAndClearsFirstBindReward() throws Exception {
        String id = signIn().getAppUserId();
        int rewards = server.count("/sdk/bind_reward/callback");
        // finishReward has no callback, so the test watches the server count and the local flag
        // instead. Afterwards firstBindReward is false and a server reward fails with 10011.
        sdk.finishReward();
        // the local report is answered once its flag is cleared
        waitFor(() -> server.count("/sdk/bind_reward/callback") == rewards + 1 && !AuthDataUtil.isLocal(id));
        assertFalse(new JSONObject(sdk.getCurrentUser(activity)).getBoolean("firstBindReward"));
        sdk.finishRewardServer();
        waitFor(() -> events.size() == 1);
        assertEquals(List.of("reward:false:10011"), events);
    }

    @Test
    public void callsThatNeedASignInReportNotSignedIn() {
        // Never signed in: each call reports 8005 in call order. The bind and unbind calls start
        // no activity.
        sdk.refreshCurrentUser(activity);
        sdk.finishRewardServer();
        sdk.bind(activity, AuthConstant.Platform.Facebook);
        sdk.unbind(activity, AuthConstant.Platform.Facebook);
        waitFor(() -> events.size() == 4);
        assertEquals(List.of("signIn:false:8005", "reward:false:8005", "bind:false:8005", "unbind:false:8005"), events);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showAuthListsTheServersPlatformsAndSignsInWithTheTappedOne() {
        // the list init stored (Robolectric gives each test fresh preferences)
        new SharedPreferencesHelper(activity).put("SP_HTTP_PLATFORM", initPlatforms);
        sdk.showAuth(activity);
        // showAuth starts AuthLoginActivity by intent; the test builds that screen from the
        // captured intent.
        loginScreen = Robolectric.buildActivity(AuthLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Activity screen = loginScreen.get();
        RecyclerView rows = screen.findViewById(R.id.btn_recyclerView);
        List<String> texts = new ArrayList<>();
        // getChildCount counts only laid-out rows; two rows are expected, Facebook then Google,
        // built from the stored list.
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.login_btn_text)).getText().toString());
        }
        assertEquals(List.of(screen.getString(R.string.text_sign_facebook), screen.getString(R.string.text_sign_google)), texts);
        // Presets the Google account that SignInHubActivity will return.
        SignInHubActivity.signIn("g-7", "g-code-7");
        // Tapping the second row (Google) has to start SignInHubActivity for a result.
        rows.getChildAt(1).findViewById(R.id.login_btn_layout).performClick();
        ShadowActivity.IntentForResult google = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), google.intent.getComponent().getClassName());
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, google.intent).setup().get();
        // Passes the hub's result back to the login screen, which should sign in, report once and
        // finish. The user then has one related account, with platform 4.
        shadowOf(screen).receiveResult(google.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        waitFor(screen::isFinishing);
        assertEquals(List.of("signIn:true:0"), events);
        assertEquals(1, user.getAccountRelated().size());
        assertEquals(4, (int) user.getAccountRelated().get(0).getPlatform());
    }

    @Test
    public void signOfAMapJoinsTheSignedValuesWithOneSeparatorBetween() {
        // With "sign" left out, the expected signing input is the two other values joined by one
        // "|", "1001|200". Both HeaderSignWay classes must produce the same MD5.
        Map<String, String> params = new HashMap<>(Map.of("price", "200", "product_id", "1001", "sign", "x"));
        assertEquals(MD5Util.toMD5("1001|200"), HeaderSignWay.getSign1(params));
        assertEquals(MD5Util.toMD5("1001|200"), com.welvimex.www.http.HeaderSignWay.getSign1(new HashMap<>(params)));
    }

    @Test
    public void showBindOpensLoginScreenThatClosesWithOnCloseUIResult() {
        // The login screen is opened and closed without signing in, so onCloseUIResult gets a null
        // user, recorded as "close:false:0".
        sdk.showBind(activity);
        AuthHost.openAndCloseLoginScreen(activity);
        assertEquals(List.of("close:false:0"), events);
    }
}
