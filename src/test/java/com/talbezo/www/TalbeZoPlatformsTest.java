/*
 * Drives the TalbeZo sign-in SDK as a host app would, under Robolectric and against the shared
 * AuthServer stub. A test first primes a platform's stub sign-in screen with answer and then calls
 * the SDK from a plain host activity. It then starts by hand the activity the host was sent to,
 * plus the SDK screen that activity started for a result, and feeds that result back. Every SDK
 * callback lands in the static Result; await waits until one has been set, checks which callback
 * it was, and clears it. setUp initialises the SDK once per JVM and logs out before each test.
 */
package com.talbezo.www;

import static com.talbezo.www.AuthHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinedor.stubs.AuthServer;
import com.facebook.FacebookActivity;
import com.facebook.share.widget.ShareDialog;
import com.ftcomm.www.http.FtResponse;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.UserInfoBean;
import com.talbezo.www.context.AuthConstant.Platform;
import com.talbezo.www.listeners.TalbeZoListener;
import com.talbezo.www.listeners.TalbeZoShareListener;
import com.talbezo.www.logical.TalbeZoLogical;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Platform sign-in, bind/unbind, conflicts, the bind screen and share, through TalbeZo as a host
 * calls it; the SDK screens started from the platforms' intents give the user's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class TalbeZoPlatformsTest {
    /**
     * Incremented in every setUp and appended to account ids. The server lives for the whole JVM,
     * so each test's accounts are new to it.
     */
    private static int seq;
    /**
     * Static so the SDK is initialised only once, on the first test.
     */
    private static AuthServer server;
    private final TalbeZo sdk = TalbeZo.getInstance();
    private Activity host;
    /**
     * Every controller started by start. answerSdk destroys finished ones early, and tearDown
     * destroys the rest.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        if (server == null) {
            // one init per test JVM (the SDK keeps its first url and listener)
            server = AuthHost.server();
            // The static result is passed, so the listener kept from this first init keeps
            // reporting to every later test.
            sdk.init(host, "app-1", "secret", false, result);
            await("init");
        }
        // idle lets pending main-thread work run. what is then cleared so this logout's callback
        // is not taken as the next answer.
        sdk.logout(host);
        idle();
        result.what = null;
        seq++;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.destroy();
        }
    }

    // ---- sign-in without UI ----

    @Test
    public void signInPlatformSignsInOnEachPlatform() {
        // Each platform signs in on a fresh session and must show only its own index. The lists
        // below show Facebook as 1 and Google as 4.
        for (Platform p : new Platform[]{Platform.Facebook, Platform.Google, Platform.Twitter, Platform.Line}) {
            logout();
            assertEquals(p.name(), List.of(p.getIndex()), platforms(signIn(p, "u" + seq)));
        }
    }

    @Test
    public void cancelOrErrorReachesSignInResultWithThePlatformsError() {
        // Each static call sets the next outcome of that platform's stub screen, replacing a
        // successful sign-in answer.
        FacebookActivity.cancel();
        assertSignInError(Platform.Facebook, "FacebookError", 6003);
        FacebookActivity.fail("network");
        assertSignInError(Platform.Facebook, "FacebookError", 6002);
        SignInHubActivity.cancel();
        // Google's cancel passes its status code through as the error message.
        assertEquals("ApiException code : 12501", assertSignInError(Platform.Google, "GoogleError", 6001).message);
        OAuthActivity.cancel();
        assertSignInError(Platform.Twitter, "TwitterError", 6002);
        LineAuthenticationActivity.cancel();
        assertSignInError(Platform.Line, "LineError", 6003);
        LineAuthenticationActivity.fail(LineApiResponseCode.NETWORK_ERROR);
        assertSignInError(Platform.Line, "LineError", 6001);
    }

    /**
     * No answer is set here; the outcome the caller has just set decides the result.
     */
    private ErrorBean assertSignInError(Platform p, String type, int code) {
        sdk.signInPlatform(host, p);
        runAuthScreen();
        await("signIn");
        assertNull(result.user);
        assertEquals(type, result.error.type);
        assertEquals(code, result.error.code);
        return result.error;
    }

    // ---- bind / unbind / conflicts without UI ----

    @Test
    public void bindWithoutUiBindsASecondPlatform() {
        signIn(Platform.Facebook, "a" + seq);
        // The Google screen is primed with the same seed before binding. The user then holds both
        // platforms, which sort to [1, 4].
        answer(Platform.Google, "a" + seq);
        sdk.bind(host, Platform.Google);
        runAuthScreen();
        assertEquals(List.of(1, 4), platforms(awaitUser("bind")));
    }

    @Test
    public void unbindDropsThePlatform() {
        signIn(Platform.Facebook, "a" + seq);
        bind(Platform.Twitter, "a" + seq);
        // Unbinding opens no screen; the result comes straight from the server.
        sdk.unbind(host, Platform.Twitter);
        assertEquals(List.of(1), platforms(awaitUser("unbind")));
    }

    @Test
    public void conflictGivesTheOtherAccountAndSwitchSignsInAsIt() {
        // switchToBindUser reports through onSignInResult as the other account, and that account
        // becomes the current user.
        String other = conflict();
        assertTrue(sdk.getConflictUser(host), sdk.getConflictUser(host).contains(other));
        sdk.switchToBindUser(host);
        assertEquals(other, awaitUser("signIn").getAppUserId());
        assertTrue(sdk.getCurrentUser(host).contains(other));
    }

    @Test
    public void enforceBindMovesThePairToTheCurrentUser() {
        conflict();
        String current = appUserId();
        // The forced bind keeps the current user id and gives it Google "b". Signing in again with
        // Google "b" after logout proves the account was moved.
        sdk.enforceBindToCurrentUser(host);
        UserInfoBean user = awaitUser("bind");
        assertEquals(current, user.getAppUserId());
        assertEquals(List.of(1, 4), platforms(user));
        logout();
        assertEquals(current, signIn(Platform.Google, "b" + seq).getAppUserId());
    }

    @Test
    public void enforceBindRefusedByTheServerReportsItAndKeepsTheConflict() throws Exception {
        String other = conflict();
        String current = current();
        // Feeds a refusal body under handle tag 50031 straight into TalbeZoLogical, without any
        // request being sent. It must arrive as a bind error, and both the current user and the
        // conflict must stay as they were.
        reply(50031, "{\"code\":10003,\"msg\":\"refused\"}");
        await("bind");
        assertNull(result.user);
        assertEquals(10003, result.error.code);
        assertEquals(current, current());
        assertTrue(sdk.getConflictUser(host).contains(other));
    }

    /** B holds Google "b"; A signs in with Facebook and binds that Google account: a conflict. Gives B. */
    private String conflict() {
        String other = signIn(Platform.Google, "b" + seq).getAppUserId();
        logout();
        signIn(Platform.Facebook, "a" + seq);
        answer(Platform.Google, "b" + seq);
        sdk.bind(host, Platform.Google);
        runAuthScreen();
        await("bind");
        assertNull(result.user);
        assertEquals("TalbeZoError", result.error.type);
        // Either of the two codes is accepted as a conflict.
        assertTrue(String.valueOf(result.error.code), result.error.code == 10001 || result.error.code == 10002);
        return other;
    }

    // ---- the bind screen ----

    @Test
    public void bindScreenButtonBindsThePlatform() {
        signIn(Platform.Facebook, "a" + seq);
        Activity screen = showBind();
        answer(Platform.Google, "a" + seq);
        // Tapping an unbound row starts the platform screen for a result. answerSdk runs that
        // screen, and the row's text then changes to the connected label.
        row(screen, R.string.text_sign_google).performClick();
        answerSdk(screen);
        waitFor(() -> find(screen, R.string.text_connected_google) != null);
        assertTrue(platforms(current()).contains(4));
    }

    @Test
    public void bindScreenBoundButtonAsksAndUnbinds() {
        signIn(Platform.Facebook, "a" + seq);
        bind(Platform.Line, "a" + seq);
        Activity screen = showBind();
        // A bound row opens a confirmation dialog whose first button confirms the unbind.
        row(screen, R.string.text_connected_line).performClick();
        idle();
        clickDialog(R.string.text_canceling_title, R.id.dialog_btn_one);
        waitFor(() -> find(screen, R.string.text_sign_line) != null);
        assertEquals(List.of(1), platforms(current()));
    }

    @Test
    public void bindScreenConflictLinksNewUser() {
        conflictOnScreen();
        // The link choice is followed by a second confirmation dialog before the bind is sent.
        clickDialog(R.string.text_linked_title, R.id.dialog_btn_one);
        clickDialog(R.string.text_disconnected_title, R.id.dialog_btn_one);
        // the screen's own result: its row shows the bind
        waitFor(() -> find(conflictScreen, R.string.text_connected_google) != null);
        assertTrue(platforms(current()).contains(4));
    }

    @Test
    public void bindScreenConflictSwitchesUser() {
        String other = conflictOnScreen();
        clickDialog(R.string.text_linked_title, R.id.dialog_btn_two);
        clickDialog(R.string.text_switch_disconnected_title, R.id.dialog_btn_one);
        assertEquals(other, awaitUser("signIn").getAppUserId());
    }

    @Test
    public void bindScreenConflictLinkRefusedByTheServerLeavesTheRowUnbound() throws Exception {
        conflictOnScreen();
        reply(50031, "{\"code\":10003,\"msg\":\"refused\"}");
        idle();
        assertTrue(find(conflictScreen, R.string.text_sign_google) != null);
    }

    /**
     * Kept by conflictOnScreen so tests can look up rows on that screen once it has returned.
     */
    private Activity conflictScreen;

    private String conflictOnScreen() {
        String other = signIn(Platform.Google, "b" + seq).getAppUserId();
        logout();
        signIn(Platform.Facebook, "a" + seq);
        Activity screen = conflictScreen = showBind();
        answer(Platform.Google, "b" + seq);
        row(screen, R.string.text_sign_google).performClick();
        answerSdk(screen);
        // Waits for the dialog with the linked title. The progress dialog has no title and so does
        // not match.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && title(ShadowDialog.getLatestDialog()).equals(screen.getString(R.string.text_linked_title)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return other;
    }

    @Test
    public void bindScreenLogoutDialogLogsOut() {
        signIn(Platform.Facebook, "a" + seq);
        Activity screen = showBind();
        // Confirming the logout dialog clears the current user to "" and finishes the bind screen.
        screen.findViewById(R.id.btn_login_out).performClick();
        idle();
        clickDialog(R.string.text_logout_context, R.id.dialog_btn_one);
        await("logout");
        assertEquals("", sdk.getCurrentUser(host));
        assertTrue(screen.isFinishing());
    }

    // ---- share ----

    @Test
    public void shareStartsOnFacebookAndTwitter() {
        Shares shares = new Shares();
        // The stubbed ShareDialog and TweetComposer keep what they last showed. Twitter receives
        // the text and the URL joined by a newline.
        sdk.share(host, Platform.Facebook, "Come and play", "https://game.example/invite", shares);
        assertEquals("start Facebook", shares.last);
        assertEquals("Come and play", ShareDialog.shown.getQuote());
        assertEquals("https://game.example/invite", ShareDialog.shown.getContentUrl().toString());
        sdk.share(host, Platform.Twitter, "Come and play", "https://game.example/invite", shares);
        assertEquals("start Twitter", shares.last);
        assertEquals("Come and play\nhttps://game.example/invite", TweetComposer.shown);
    }

    @Test
    public void shareReportsEmptyTextUrlAndPlatform() {
        Shares shares = new Shares();
        // Each failed check is reported through onError before share returns, which is why last
        // can be read right away.
        sdk.share(host, Platform.Facebook, "", "https://game.example/invite", shares);
        assertEquals("error Facebook 7007", shares.last);
        sdk.share(host, Platform.Facebook, "Come and play", "", shares);
        assertEquals("error Facebook 7008", shares.last);
        sdk.share(host, Platform.Twitter, "", "", shares);
        assertEquals("error Twitter 7011", shares.last);
        sdk.share(host, null, "Come and play", "https://game.example/invite", shares);
        assertEquals("error null 7001", shares.last);
    }

    // ---- helpers ----

    static class Shares implements TalbeZoShareListener {
        /**
         * Every callback overwrites this field, so it holds only the latest one.
         */
        String last;

        @Override public void onStart(Platform platform) { last = "start " + platform; }
        @Override public void onError(Platform platform, ErrorBean e) { last = "error " + platform + " " + e.code; }
        @Override public void onResult(Platform platform) { last = "result " + platform; }
        @Override public void onCancel(Platform platform) { last = "cancel " + platform; }
    }

    /** The host's listener: the last result and which callback gave it. */
    static class Result implements TalbeZoListener {
        /**
         * Volatile because waitFor polls these fields while callbacks set them.
         */
        volatile String what;
        volatile UserInfoBean user;
        volatile ErrorBean error;

        /**
         * what is written last, so once a waiter sees it non-null, the user and error written
         * before it are visible too.
         */
        private void set(String what, UserInfoBean user, ErrorBean error) {
            this.user = user;
            this.error = error;
            this.what = what;
        }

        @Override public void onInitResult(boolean status, ErrorBean error) { set("init", null, error); }
        @Override public void onSignInResult(UserInfoBean user, ErrorBean error) { set("signIn", user, error); }
        @Override public void onBindResult(UserInfoBean user, ErrorBean error) { set("bind", user, error); }
        @Override public void onFinishRewardServerResult(boolean status, ErrorBean error) { set("reward", null, error); }
        @Override public void onUnbindResult(UserInfoBean user, ErrorBean error) { set("unbind", user, error); }
        @Override public void onLogoutResult(boolean status, ErrorBean error) { set("logout", null, error); }
        @Override public void onCloseUIResult(UserInfoBean user) { set("close", user, null); }
    }

    /**
     * Static because the SDK keeps the listener from its first init across all tests.
     */
    static final Result result = new Result();

    /** Sets the user's answer on the platform's sign-in screen: the account "id". */
    private static void answer(Platform p, String id) {
        switch (p) {
            case Facebook: FacebookActivity.signIn("fb-" + id, "fb-token-" + id); break;
            case Google: SignInHubActivity.signIn("g-" + id, "g-code-" + id); break;
            // The stub wants a numeric id. Masking the hash to 24 bits gives a non-negative value
            // below 16777216 that stays the same for the same id.
            case Twitter: OAuthActivity.signIn(id.hashCode() & 0xffffffL, "tw-token-" + id, "tw-secret-" + id); break;
            // Line is the only platform left for the default case.
            default: LineAuthenticationActivity.signIn("line-" + id, "line-token-" + id); break;
        }
    }

    private void logout() {
        sdk.logout(host);
        await("logout");
    }

    private UserInfoBean signIn(Platform p, String id) {
        answer(p, id);
        sdk.signInPlatform(host, p);
        runAuthScreen();
        return awaitUser("signIn");
    }

    private void bind(Platform p, String id) {
        answer(p, id);
        sdk.bind(host, p);
        runAuthScreen();
        assertTrue(platforms(awaitUser("bind")).contains(p.getIndex()));
    }

    /** Runs the screen the host was sent to (AuthActivity) and the SDK screen it starts. */
    private void runAuthScreen() {
        // The SDK sends the host to an activity; that activity is started here, and answerSdk then
        // runs the platform screen it opens.
        Activity auth = start(shadowOf(host).getNextStartedActivity());
        answerSdk(auth);
    }

    private Activity showBind() {
        sdk.showBind(host);
        Activity screen = start(shadowOf(host).getNextStartedActivity());
        idle();
        return screen;
    }

    private Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start and resume.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            screens.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the SDK screen the activity started for a result and hands its result back. */
    private void answerSdk(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity sdkScreen = start(started.intent);
        // The SDK screen's result code and intent are delivered to the activity that asked for
        // them. idle then runs what that delivery posted.
        shadowOf(activity).receiveResult(started.intent, shadowOf(sdkScreen).getResultCode(), shadowOf(sdkScreen).getResultIntent());
        idle();
        // finished screens are destroyed, as the system would
        screens.removeIf(c -> c.get().isFinishing() && c.destroy() != null);
    }

    /** The button of the row showing this text, or null. */
    private static View find(Activity screen, int textId) {
        RecyclerView list = screen.findViewById(R.id.btn_recyclerView);
        // Only the RecyclerView's attached children are searched, so a row that is not laid out
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.login_btn_text);
            // getText returns a CharSequence, which is why contentEquals is used.
            if (screen.getString(textId).contentEquals(t.getText())) {
                return list.getChildAt(i).findViewById(R.id.login_btn_layout);
            }
        }
        return null;
    }

    private static View row(Activity screen, int textId) {
        View row = find(screen, textId);
        assertTrue("no row " + screen.getString(textId), row != null);
        return row;
    }

    private static String title(Dialog d) {
        TextView title = d.findViewById(R.id.dialog_title); // none on the progress dialog
        return title == null ? "" : String.valueOf(title.getText());
    }

    private void clickDialog(int titleId, int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The title is checked first, so clicking on the wrong dialog fails with a clear message.
        assertEquals(host.getString(titleId), title(d));
        d.findViewById(buttonId).performClick();
        idle();
    }

    /** The server's HTTP 200 reply to the request with this handle tag, as FtRetrofit hands it on. */
    private static void reply(int handleTag, String body) throws Exception {
        // The constructor taking a tag, a body and a header map is reached through reflection. The
        // response is handed over as HTTP 200 with a null request and message.
        Constructor<FtResponse> response = FtResponse.class.getDeclaredConstructor(int.class, String.class, Map.class);
        response.setAccessible(true);
        TalbeZoLogical.getInstance().onResponse(200, null, response.newInstance(handleTag, body, new HashMap<>()), null);
    }

    private String current() {
        return sdk.getCurrentUser(host);
    }

    private String appUserId() {
        return new com.google.gson.Gson().fromJson(current(), UserInfoBean.class).getAppUserId();
    }

    private static List<Integer> platforms(String userJson) {
        return platforms(new com.google.gson.Gson().fromJson(userJson, UserInfoBean.class));
    }

    private static List<Integer> platforms(UserInfoBean user) {
        List<Integer> list = new ArrayList<>();
        if (user != null && user.getAccountRelated() != null) {
            for (UserInfoBean.AccountRelated a : user.getAccountRelated()) {
                list.add(a.getPlatform());
            }
        }
        // Sorted, so the comparisons do not depend on the order the server sends accounts in.
        list.sort(null);
        return list;
    }

    private UserInfoBean awaitUser(String what) {
        await(what);
        // When an error is present, its text becomes the failure message.
        assertNull(result.error == null ? null : result.error.toString(), result.error);
        return result.user;
    }

    private void await(String what) {
        // AuthHost.waitFor idles the main looper between checks and fails after 10 s.
        waitFor(() -> result.what != null);
        assertEquals(what, result.what);
        result.what = null; // the next wait is for the next callback
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
