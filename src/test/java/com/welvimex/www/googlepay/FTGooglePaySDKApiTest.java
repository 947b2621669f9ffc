/*
 * Drives the Google Play payment SDK end to end under Robolectric, against a local PaymentServer
 * and a scripted BillingClient, and checks callback results, stored orders and server order
 * states. Each test begins in setUp, which clears the SDK's static singletons by reflection, seeds
 * Play's catalogue with an in-app "gem" and a subscription "vip", points the HTTP agency at a
 * freshly started server and builds a host activity. Tests then initialise through initAs and act
 * through the api. They use await to pump the main looper until the callbacks or the order
 * database reach the expected state. Purchases are answered by opening and destroying the proxy
 * purchase screen that the SDK starts.
 */
package com.welvimex.www.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.brinedor.stubs.PaymentServer;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.api.AFtPaySDKApi;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.ReissueCallback;
import com.welvimex.www.callbacks.ReissueCallbackForUnity;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.callbacks.UntiyGetProductsCallback;
import com.welvimex.www.db.FTDDatabaseHelper;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.db.FTPDatabaseHelper;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.PayProduct;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FTGooglePaySDKApiTest {
    /**
     * The same id goes to WELVIMEX.init and to every order a test adds straight to the server, so
     * SDK-made and test-made orders name the same app.
     */
    private static final String APP_ID = "100009";   // res/values/welvimex_ftp_config.xml
    private PaymentServer server;
    private Activity activity;
    private FTGooglePaySDKApi api;
    /**
     * Gets one entry per reported init result; initReportsSuccessToUnity expects exactly one "1".
     */
    private final List<String> initResults = new ArrayList<>();
    /**
     * Both lists fill in the order the SDK calls payCallback, so tests read results by position:
     * paid.get(1) is the second pay's payment result.
     */
    private final List<PaymentResult> paid = new ArrayList<>(), verified = new ArrayList<>();
    /**
     * Shared by most pay calls in a test; a test that needs a result kept apart from these lists
     * passes its own callback instead.
     */
    private final PaymentCallback payCallback = new PaymentCallback() {
        @Override
        public void onPaymentResult(PaymentResult r) {
            paid.add(r);
        }

        @Override
        public void onOrderVerifyResult(PaymentResult r) {
            verified.add(r);
        }
    };

    /**
     * The statics are cleared before getInstance runs, so getInstance builds a new api and the
     * database helpers reopen for this test rather than reusing the previous test's objects.
     */
    @Before
    public void setUp() throws Exception {
        // the SDK's singletons outlive a test: start each test from a fresh process state
        setStatic(FTGooglePaySDKApi.class, "instance", null);
        setStatic(AFtPaySDK.class, "isInitResultReported", false);
        setStatic(AFtPaySDKApi.class, "reissueIsLock", false);
        setStatic(FTPDBUtil.class, "mFTPDBUtil", null);
        setStatic(FTPDatabaseHelper.class, "mHelper", null);
        setStatic(FTDDatabaseHelper.class, "mHelper", null);
        WELVIMEX.USER_ID = null;
        // Resets the scripted client before this test's two products are added, so catalogue
        // entries and purchases set by earlier tests do not carry over.
        BillingClient.reset();
        BillingClient.addSkuDetails(sku("gem", "inapp"));
        BillingClient.addSkuDetails(sku("vip", "subs"));
        server = new PaymentServer();
        // The value start returns becomes the SDK's HTTP target, so requests the SDK makes in this
        // test reach this test's server.
        FTPHttpAgency.setTmp_httpUrl(server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run after instance is set to null above; otherwise it would return the api object
        // left over from the previous test.
        api = FTGooglePaySDKApi.getInstance();
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here.
        server.stop();
    }

    /**
     * getDeclaredField sees only fields declared on c itself, including private ones, not
     * inherited ones. The null target on set works only for static fields. The method is public
     * because the Huawei test imports it.
     */
    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The micros value 4,990,000 is 4.99 USD. The tests expect it to appear as price "4.99" with
     * symbol "$4.99" in product info, and as 499 in a registered server order's price.
     */
    private static SkuDetails sku(String id, String type) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", id).put("type", type).put("price", "$4.99")
                .put("price_amount_micros", 4990000).put("price_currency_code", "USD").put("title", id + " title").toString());
    }

    /**
     * Each of up to 500 rounds runs pending main-looper tasks first, so callbacks posted there are
     * delivered before the check. It then sleeps 20 ms so background work can progress, giving
     * roughly ten seconds before the AssertionError.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Under Robolectric a started activity is only recorded: opens Play's purchase screen (it answers) and closes it. */
    private void openAndClosePurchaseScreen() throws Exception {
        // A one-element array lets the lambda store the started intent, since a lambda can only
        // capture effectively final locals.
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Confirms that the SDK started Play's proxy purchase activity and not some other screen.
        assertEquals(ProxyBillingActivity.class.getName(), started[0].getComponent().getClassName());
        // The activity is built with the very intent the SDK started, then set up and destroyed,
        // which runs its full lifecycle as one open and close of the purchase screen.
        Robolectric.buildActivity(ProxyBillingActivity.class, started[0]).setup().destroy();
    }

    /** Collects the orders, or "failed CODE". */
    public static UnityGetSubsOrdersCallback into(final List<String> got) {
        return new UnityGetSubsOrdersCallback() {
            public void onSuccess(String orders) {
                got.add(orders);
            }

            public void onFailed(String errorCode) {
                got.add("failed " + errorCode);
            }
        };
    }

    /**
     * Order matters: the global init comes before the api's init, the user id is set after that,
     * and the final idle delivers results the init posted to the main looper. Passing null is how
     * tests initialise without a user.
     */
    private void initAs(String userId) throws Exception {
        WELVIMEX.init(activity, APP_ID, initResults::add);
        api.init(activity);
        api.updateUserId(userId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A paid purchase Play still holds for a server order (recovered at init). */
    private static void ownPurchase(String orderId, String product, String token) throws Exception {
        BillingClient.addOwnedPurchase(new Purchase(new JSONObject().put("orderId", "GPA." + token).put("productId", product)
                .put("purchaseState", 0).put("purchaseToken", token).put("obfuscatedAccountId", orderId).toString(), "c2ln"));
    }

    /** Play answers paid, but the signature fails the app's key: the purchase is refused, and Play still holds it. */
    private void payAPurchaseWithABadSignature() throws Exception {
        initAs("u1");
        // Scripts Play's answer to the next purchase: order id, token and the given signature
        // string.
        BillingClient.setNextPurchase("GPA.1", "tok-1", "c2lnbmF0dXJl");
        api.pay(activity, "gem", "inapp", 199, "ext1", payCallback);
        openAndClosePurchaseScreen();
        await(() -> !verified.isEmpty() && FTPDBUtil.getInstance().selectOrder().isEmpty());
    }

    @Test
    public void initReportsSuccessToUnity() throws Exception {
        initAs(null);
        assertEquals(Arrays.asList("1"), initResults);
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndIsSyncedAsCancel() throws Exception {
        initAs("u1");
        api.pay(activity, "gem", "inapp", 199, "ext1", payCallback);
        openAndClosePurchaseScreen();
        // Both conditions are needed: the verify callback alone would not show that the cancel was
        // synced to the server and the local row was removed.
        await(() -> !verified.isEmpty() && FTPDBUtil.getInstance().selectOrder().isEmpty());

        PaymentResult r = paid.get(0);
        assertEquals("9", r.status);
        assertEquals(PaymentStatusCode.PAYMENT_CANCEL + "", r.errorCode);
        assertEquals("9", verified.get(0).status);
        PaymentServer.Order o = server.getOrder(r.id);
        assertEquals("cancel", o.status);
        assertEquals("u1", o.userId);
        assertEquals(499, o.price);
        assertEquals(199, o.basePrice);
        // the closed purchase screen ended the purchase: the next pay is not refused as in progress
        api.pay(activity, "gem", "inapp", 199, "ext2", payCallback);
        openAndClosePurchaseScreen();
        await(() -> paid.size() == 2);
        assertEquals(PaymentStatusCode.PAYMENT_CANCEL + "", paid.get(1).errorCode);
    }

    @Test
    public void purchaseWithoutExtStarts() throws Exception {
        initAs("u1");
        api.pay(activity, "gem", "inapp", 199, null, payCallback);
        openAndClosePurchaseScreen();
        await(() -> paid.size() == 1);
        assertEquals(PaymentStatusCode.PAYMENT_CANCEL + "", paid.get(0).errorCode);
    }

    @Test
    public void payOfAProductPlayDoesNotListIsNotFoundAfterAPurchase() throws Exception {
        initAs("u1");
        api.pay(activity, "gem", "inapp", 199, "ext1", payCallback);
        openAndClosePurchaseScreen();
        await(() -> paid.size() == 1);
        api.pay(activity, "nothing", "inapp", 199, "ext2", payCallback);
        await(() -> paid.size() == 2);
        assertEquals(PaymentStatusCode.INVENTORY_SKU_NOTFOUND + "", paid.get(1).errorCode);
        assertNull(paid.get(1).id);
    }

    @Test
    public void purchaseWithBadSignatureIsRefused() throws Exception {
        payAPurchaseWithABadSignature();

        // Status "2" with ORDER_VERIFY_SIGNATURE_ERROR on both callbacks, and the server order is
        // marked "fail".
        assertEquals("2", paid.get(0).status);
        assertEquals(PaymentStatusCode.ORDER_VERIFY_SIGNATURE_ERROR + "", paid.get(0).errorCode);
        assertEquals("2", verified.get(0).status);
        assertEquals("fail", server.getOrder(paid.get(0).id).status);
    }

    @Test
    public void payAgainAfterARefusedPurchasePlayStillHoldsConsumesItAndStartsANewPurchase() throws Exception {
        payAPurchaseWithABadSignature();
        assertEquals(1, BillingClient.getOwnedPurchases().size());

        api.pay(activity, "gem", "inapp", 199, "ext2", payCallback);
        openAndClosePurchaseScreen();
        await(() -> paid.size() == 2);
        assertEquals("9", paid.get(1).status);
        assertEquals(PaymentStatusCode.PAYMENT_CANCEL + "", paid.get(1).errorCode);
        assertEquals("u1", server.getOrder(paid.get(1).id).userId);   // a new order was registered
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
    }

    @Test
    public void payIsRefusedBeforeInitWithoutUserIdAndWhileAPurchaseRuns() throws Exception {
        // The first pay comes before init and gets INIT_ERROR. The second comes after init with no
        // user and gets ERROR_USERID. The third, with a throwaway callback, starts a purchase
        // whose screen is never closed, so the fourth gets INAPP_INPROGRESS_ERROR. That gives
        // three entries in paid, and three in verified, because each refusal also reports a verify
        // result.
        api.pay(activity, "gem", "inapp", 199, "", payCallback);
        initAs(null);
        api.pay(activity, "gem", "inapp", 199, "", payCallback);
        api.updateUserId("u1");
        api.pay(activity, "gem", "inapp", 199, "", new PaymentCallback() {
            public void onPaymentResult(PaymentResult r) {
            }

            public void onOrderVerifyResult(PaymentResult r) {
            }
        });
        api.pay(activity, "gem", "inapp", 199, "", payCallback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, paid.size());
        assertEquals(PaymentStatusCode.INIT_ERROR + "", paid.get(0).errorCode);
        assertEquals(PaymentStatusCode.ERROR_USERID + "", paid.get(1).errorCode);
        assertEquals(PaymentStatusCode.INAPP_INPROGRESS_ERROR + "", paid.get(2).errorCode);
        assertEquals(3, verified.size());
    }

    @Test
    public void productItemsInfoAreTheRegisteredProducts() throws Exception {
        initAs(null);
        // "nothing" is unknown to Play, so only gem and vip come back. Gem's fields are derived
        // from the 4,990,000-micros sku.
        final List<Map<String, PayProduct>> got = new ArrayList<>();
        api.getProductItemsInfo(activity, new ArrayList<>(Arrays.asList("gem", "nothing")), new ArrayList<>(Arrays.asList("vip")),
                new GetProductsCallback() {
                    public void onProductsInfo(Map<String, PayProduct> products) {
                        got.add(products);
                    }

                    public void onFailed() {
                    }
                });
        await(() -> !got.isEmpty());

        assertEquals(2, got.get(0).size());
        JSONObject gem = got.get(0).get("gem").getJSONObject();
        assertEquals("4.99", gem.getString("price"));
        assertEquals("$4.99", gem.getString("currencySymbol"));
        assertEquals("USD", gem.getString("currency"));
    }

    @Test
    public void unityProductItemsInfoIsKeysAndValues() throws Exception {
        initAs(null);
        final List<String> got = new ArrayList<>();
        // The string form takes JSON arrays of ids and answers with parallel "keys" and "values"
        // arrays. values[i].productId must equal keys[i].
        api.getProductItemsInfo(activity, "[\"gem\"]", "[\"vip\"]", new UntiyGetProductsCallback() {
            public void onProductsInfo(String products) {
                got.add(products);
            }

            public void onFailed() {
            }
        });
        await(() -> !got.isEmpty());

        JSONObject json = new JSONObject(got.get(0));
        JSONArray keys = json.getJSONArray("keys"), values = json.getJSONArray("values");
        assertEquals(2, keys.length());
        for (int i = 0; i < keys.length(); i++) {
            assertEquals(keys.getString(i), values.getJSONObject(i).getString("productId"));
        }
    }

    @Test
    public void reissueSendsRecoveredPaidOrdersAndReturnsThemVerified() throws Exception {
        // The owned purchase is recovered at init into a local row with status "1". Reissue sends
        // it to the server, which marks the order paid and stores token tok-2. The callback gets
        // status "0" with isTrialPeriod "0", and the local row becomes "0".
        String id = server.addOrder(APP_ID, "u1", "gem", "1");
        ownPurchase(id, "gem", "tok-2");
        initAs("u1");
        assertEquals("1", FTPDBUtil.getInstance().selectOrderByPOrderId(id).getStatus());
        final List<ArrayList<PaymentResult>> got = new ArrayList<>();
        api.reissuePurchase(activity, (ReissueCallback) got::add);
        await(() -> !got.isEmpty());

        PaymentResult r = got.get(0).get(0);
        assertEquals(id, r.id);
        assertEquals("0", r.status);
        assertEquals("0", r.isTrialPeriod);
        assertEquals("paid", server.getOrder(id).status);
        assertEquals("tok-2", server.getOrder(id).token);
        assertEquals("0", FTPDBUtil.getInstance().selectOrderByPOrderId(id).getStatus());
    }

    @Test
    public void reissueOfATokenOfAnotherOrderIsRefusedAndDropped() throws Exception {
        // tok-3 is already recorded as paid for the first order. When it is owned again under the
        // second order, reissue answers status "3" with error "100002", drops the local row,
        // consumes the purchase, and leaves the second order "registered" on the server.
        String first = server.addOrder(APP_ID, "u1", "gem", "1");
        server.markPaid(first, "1", "GPA.tok-3", "tok-3");
        String second = server.addOrder(APP_ID, "u1", "gem", "1");
        ownPurchase(second, "gem", "tok-3");
        initAs("u1");
        final List<ArrayList<PaymentResult>> got = new ArrayList<>();
        api.reissuePurchase(activity, (ReissueCallback) got::add);
        await(() -> !got.isEmpty() && BillingClient.getOwnedPurchases().isEmpty());

        assertEquals("3", got.get(0).get(0).status);
        assertEquals("100002", got.get(0).get(0).errorCode);
        assertNull(FTPDBUtil.getInstance().selectOrderByPOrderId(second));
        assertEquals("registered", server.getOrder(second).status);
    }

    @Test
    public void reissueIsRefusedBeforeInitWithoutUserIdAndWhileOneRuns() throws Exception {
        // The first reissue comes before init and the second after init with no user; both are
        // refused.
        final List<ArrayList<PaymentResult>> got = new ArrayList<>();
        api.reissuePurchase(activity, (ReissueCallback) got::add);
        ownPurchase(server.addOrder(APP_ID, "u1", "gem", "1"), "gem", "tok-4");
        initAs(null);
        api.reissuePurchase(activity, (ReissueCallback) got::add);
        api.updateUserId("u1");
        // While the block holds the server's lock, the third reissue is still running, so the
        // fourth is refused.
        synchronized (server) {   // holds the server's answer: the first reissue is still running
            api.reissuePurchase(activity, (ReissueCallback) got::add);
            api.reissuePurchase(activity, (ReissueCallback) got::add);
        }

        // The three refusals have already answered with null, in the order they were made. The
        // running reissue's list only arrives once await idles the main looper, and then has
        // status "0".
        assertEquals(Arrays.asList(null, null, null), got);
        await(() -> got.size() == 4);
        assertEquals("0", got.get(3).get(0).status);
    }

    @Test
    public void subsOrdersAreTheUsersPaidSubscriptions() throws Exception {
        // Of the four orders added to the server, only u1's paid "vip" is expected back. u2's paid
        // vip, u1's paid gem and u1's unpaid vip are left out.
        String sub = server.addOrder(APP_ID, "u1", "vip", "2");
        server.markPaid(sub, "1", "GPA.5", "tok-5");
        server.markPaid(server.addOrder(APP_ID, "u2", "vip", "2"), "1", "GPA.6", "tok-6");
        server.markPaid(server.addOrder(APP_ID, "u1", "gem", "1"), "1", "GPA.7", "tok-7");
        server.addOrder(APP_ID, "u1", "vip", "2");
        initAs("u1");
        final List<String> got = new ArrayList<>();
        api.getSubsOrders(activity, into(got));
        await(() -> !got.isEmpty());

        JSONArray target = new JSONObject(got.get(0)).getJSONArray("target");
        assertEquals(1, target.length());
        assertEquals(sub, target.getJSONObject(0).getString("orderId"));
        assertEquals("GPA.5", target.getJSONObject(0).getString("channelOrderId"));
        // expiryTime is compared against seconds since the epoch and must lie in the future.
        assertTrue(target.getJSONObject(0).getLong("expiryTime") > System.currentTimeMillis() / 1000);
    }

    @Test
    public void subsOrdersInAccountAreTheServersOrdersOfTheSubscriptionsPlayHolds() throws Exception {
        // Both of u1's vip orders are paid on the server, but Play owns only tok-10, so the
        // account query returns just that order.
        String sub = server.addOrder(APP_ID, "u1", "vip", "2");
        server.markPaid(sub, "1", "GPA.tok-10", "tok-10");
        ownPurchase(sub, "vip", "tok-10");
        server.markPaid(server.addOrder(APP_ID, "u1", "vip", "2"), "1", "GPA.tok-11", "tok-11");
        initAs("u1");
        final List<String> got = new ArrayList<>();
        api.getSubsOrdersInAccount(activity, into(got));
        await(() -> !got.isEmpty());

        JSONArray target = new JSONObject(got.get(0)).getJSONArray("target");
        assertEquals(1, target.length());
        assertEquals(sub, target.getJSONObject(0).getString("orderId"));
    }

    @Test
    public void productItemsOfOneTypeAreTheRegisteredOnesOfThatType() throws Exception {
        initAs(null);
        final List<String> got = new ArrayList<>();
        // Asked for vip and gem with type "subs", only the subscription vip is returned.
        api.getProductItems(activity, "[\"vip\", \"gem\"]", "subs", new UntiyGetProductsCallback() {
            public void onProductsInfo(String products) {
                got.add(products);
            }

            public void onFailed() {
            }
        });
        await(() -> !got.isEmpty());

        assertEquals("[\"vip\"]", new JSONObject(got.get(0)).getJSONArray("keys").toString());
    }

    @Test
    public void unityFormsOfPayAndReissueAnswerJson() throws Exception {
        // This pay comes before init, so both of its answers arrive at once, as entries 0 and 1.
        // The reissue after initAs adds entry 2, whose "target" array holds the verified order.
        final List<String> got = new ArrayList<>();
        api.pay(activity, "gem", "inapp", 199, "ext1", new PaymentCallbackForUnity() {
            public void onPaymentResult(String result) {
                got.add(result);
            }

            public void onOrderVerifyResult(String result) {
                got.add(result);
            }
        });
        String id = server.addOrder(APP_ID, "u1", "gem", "1");
        ownPurchase(id, "gem", "tok-12");
        initAs("u1");
        api.reissuePurchase(activity, (ReissueCallbackForUnity) got::add);
        await(() -> got.size() == 3);

        JSONObject refused = new JSONObject(got.get(0));
        assertEquals(PaymentStatusCode.INIT_ERROR + "", refused.getString("errorCode"));
        assertEquals("ext1", refused.getString("ext"));
        JSONObject reissued = new JSONObject(got.get(2)).getJSONArray("target").getJSONObject(0);
        assertEquals(id, reissued.getString("id"));
        assertEquals("0", reissued.getString("status"));
    }

    @Test
    public void updateUserIdKeepsTheLastNonEmptyId() {
        // An empty id does not replace the stored one, so "u1" remains.
        api.updateUserId("u1");
        api.updateUserId("");
        assertEquals("u1", WELVIMEX.USER_ID);
    }

    @Test
    public void finishProductConsumesAndSyncsFinishedOrders_andAnOrderTheServerHasNotSeenPaidStays() throws Exception {
        // One owned gem is already paid on the server and the other is only registered.
        // finishProduct consumes both purchases, but only the paid order is marked "finish" and
        // removed locally. The unpaid one keeps local status "1" and stays "registered" on the
        // server.
        String id = server.addOrder(APP_ID, "u1", "gem", "1");
        server.markPaid(id, "1", "GPA.tok-8", "tok-8");
        ownPurchase(id, "gem", "tok-8");
        String unpaid = server.addOrder(APP_ID, "u1", "gem", "1");
        ownPurchase(unpaid, "gem", "tok-9");
        initAs("u1");
        api.finishProduct("gem", true);
        await(() -> FTPDBUtil.getInstance().selectOrderByPOrderId(id) == null);

        assertEquals("finish", server.getOrder(id).status);
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        assertEquals("1", FTPDBUtil.getInstance().selectOrderByPOrderId(unpaid).getStatus());
        assertEquals("registered", server.getOrder(unpaid).status);
    }
}
