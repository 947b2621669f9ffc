/*
 * Exercises FTAmazonPaySDKApi through WELVIMEX init and the Amazon purchase path.
 * PurchasingService's static catalogue, owned receipts and paidNext flag decide Amazon's answers,
 * and a PaymentServer keeps the orders the SDK registers. setUp resets those statics and the
 * AFtPaySDK init-reported flag, points FTPHttpAgency at the server, then inits and sets the user
 * id. pay waits for both callbacks. Tests then inspect the server order, the FTPDBUtil row and the
 * owned receipts.
 */
package com.welvimex.www.amazonpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.brinedor.stubs.PaymentServer;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.jalmenex.www.JalmeNexTest;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.googlepay.FTGooglePaySDKApiTest;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.PayProduct;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FTAmazonPaySDKApiTest {
    /**
     * Started once for the class and shared by every test.
     */
    private static final PaymentServer server = new PaymentServer();
    private static String serverUrl;
    private final FTAmazonPaySDKApi api = FTAmazonPaySDKApi.getInstance();
    private final List<String> inits = new ArrayList<>();
    /** status of the payment result when it arrived (the verify result is the same object) */
    private final List<String> paid = new ArrayList<>();
    /**
     * Kept so pay can pause and stop the game while a purchase is answered.
     */
    private ActivityController<Activity> game;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        serverUrl = server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // These statics survive between tests, so the catalogue, owned receipts and paid flag are
        // reset here.
        PurchasingService.catalogue.clear();
        PurchasingService.owned.clear();
        PurchasingService.paidNext = false;
        PurchasingService.catalogue.put("gem", new Product("gem", ProductType.CONSUMABLE, "USD 1.99", "Gem", "A gem"));
        PurchasingService.catalogue.put("vip", new Product("vip", ProductType.SUBSCRIPTION, "USD 4.99", "VIP", "Monthly VIP"));
        // the init result is reported once per process
        Field reported = AFtPaySDK.class.getDeclaredField("isInitResultReported");
        reported.setAccessible(true);
        reported.set(null, false);
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        WELVIMEX.init(activity, "100009", inits::add);
        // Set before api.init so the SDK's requests go to the PaymentServer.
        FTPHttpAgency.setTmp_httpUrl(serverUrl);
        api.init(activity);
        api.updateUserId("u-amazon");
        // Runs main-looper tasks queued by init, including the init callback.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 500 rounds, each advancing the main looper by 100 ms and sleeping 10 ms so other
     * threads can run. That is about 5 s of real time and 50 s of looper time; a condition still
     * false then fails the assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Pays as the host does; returns the payment result and the verify result. */
    private List<PaymentResult> pay(String sku, String type) throws InterruptedException {
        return pay(sku, type, false);
    }

    /** stopGame: the game stops once Amazon's purchase screen has taken a paid purchase. */
    private List<PaymentResult> pay(String sku, String type, boolean stopGame) throws InterruptedException {
        final List<PaymentResult> results = new ArrayList<>();
        api.pay(activity, sku, type, 199, "ext-" + sku, new PaymentCallback() {
            public void onPaymentResult(PaymentResult paymentResult) {
                paid.add(paymentResult.status);
                results.add(paymentResult);
            }

            public void onOrderVerifyResult(PaymentResult paymentResult) {
                results.add(paymentResult);
            }
        });
        // paidNext turning false shows Amazon's purchase screen took the paid purchase. The game
        // is then stopped before the answer arrives.
        if (stopGame) {
            await(() -> !PurchasingService.paidNext);
            game.pause().stop();
        }
        // Returns only after the payment result and the verify result have both arrived; index 1
        // is the verify result.
        await(() -> results.size() == 2);
        return results;
    }

    @Test
    public void initReportsSuccess() {
        // WELVIMEX's init callback fired once, with "1".
        assertEquals(Arrays.asList("1"), inits);
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndTheOrderIsSynced() throws Exception {
        // With paidNext false, Amazon's answer is unpaid; the verify result has status "9" and
        // code PAYMENT_CANCEL.
        List<PaymentResult> results = pay("gem", "1");
        PaymentResult result = results.get(1);
        assertEquals("9", result.status);
        assertEquals(PaymentStatusCode.PAYMENT_CANCEL + "", result.errorCode);
        PaymentServer.Order order = server.getOrder(result.id);
        assertEquals(199, order.price);
        // The currency can only come from the catalogue price "USD 1.99"; pay passed the amount
        // 199.
        assertEquals("USD", order.currency);
        // the cancelled order is reported to the server, then dropped locally
        await(() -> "cancel".equals(order.status) && FTPDBUtil.getInstance().selectOrderByPOrderId(result.id) == null);
    }

    @Test
    public void paidPurchaseIsVerifiedByTheServer() throws Exception {
        // Paid case: the payment callback sees status "1" and verification ends with "0" and
        // ORDER_VERIFY_SUCCESS. The server order holds Amazon's user id and the receipt id as its
        // token.
        PurchasingService.paidNext = true;
        List<PaymentResult> results = pay("gem", "1");
        assertEquals(Arrays.asList("1"), paid);
        PaymentResult verified = results.get(1);
        assertEquals("0", verified.status);
        assertEquals(PaymentStatusCode.ORDER_VERIFY_SUCCESS + "", verified.errorCode);
        PaymentServer.Order order = server.getOrder(verified.id);
        assertEquals("paid", order.status);
        assertEquals(PurchasingService.user.getUserId(), order.amazonUserId);
        assertEquals(PurchasingService.owned.get(0).getReceiptId(), order.token);
        // kept locally, awaiting delivery
        assertEquals("0", FTPDBUtil.getInstance().selectOrderByPOrderId(verified.id).getStatus());
    }

    @Test
    public void paidPurchaseAnsweredAfterTheGameStoppedIsVerifiedAndTracked() throws Exception {
        PurchasingService.paidNext = true;
        // The game stops before Amazon answers, yet verification still ends with "0". A
        // "pay_result" event with the order id must also reach the application.
        PaymentResult verified = pay("gem", "1", true).get(1);
        assertEquals("0", verified.status);
        assertEquals(verified.id, JalmeNexTest.awaitEvent(activity.getApplication(), "pay_result").getString("order_id"));
    }

    @Test
    public void priceShownWithADecimalCommaIsRegisteredInCents() throws Exception {
        // Only the display price changes, to "1,99 €"; the registered price is still expected to
        // be 199.
        PurchasingService.catalogue.put("gem", new Product("gem", ProductType.CONSUMABLE, "1,99 €", "Gem", "A gem"));
        assertEquals(199, server.getOrder(pay("gem", "1").get(1).id).price);
    }

    @Test
    public void finishProductFulfillsTheReceiptAndSyncsTheOrder() throws Exception {
        PurchasingService.paidNext = true;
        String id = pay("gem", "1").get(1).id;
        // The receipt is gone right after the call, while the server status and local row are
        // updated later, hence the await.
        api.finishProduct("gem", true);
        assertTrue(PurchasingService.owned.isEmpty());
        await(() -> "finish".equals(server.getOrder(id).status) && FTPDBUtil.getInstance().selectOrderByPOrderId(id) == null);
    }

    @Test
    public void getSubsOrdersInAccountGivesThePaidSubscription() throws Exception {
        PurchasingService.paidNext = true;
        // "2" is the type passed for the subscription product; the account query returns JSON
        // whose "target" array holds the order.
        String id = pay("vip", "2").get(1).id;
        final List<String> got = new ArrayList<>();
        api.getSubsOrdersInAccount(activity, FTGooglePaySDKApiTest.into(got));
        await(() -> !got.isEmpty());
        JSONObject sub = new JSONObject(got.get(0)).getJSONArray("target").getJSONObject(0);
        assertEquals(id, sub.getString("orderId"));
        assertEquals("vip", sub.getString("productId"));
    }

    @Test
    public void getSubsOrdersInAccountReportsAFailedPurchaseHistory() {
        final List<String> got = new ArrayList<>();
        api.getSubsOrdersInAccount(activity, FTGooglePaySDKApiTest.into(got));
        // Amazon answers the full-history query: failed
        ((AmazonPaySDK) api.getPaySDK()).onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(new RequestId(),
                PurchasingService.user, PurchaseUpdatesResponse.RequestStatus.FAILED, new ArrayList<>(), false));
        assertEquals(Arrays.asList("failed -998"), got);
    }

    @Test
    public void initFulfillsAnOwnedReceiptWithNoStoredOrder() {
        // A receipt with no matching stored order; init is expected to fulfill it, emptying the
        // owned list.
        PurchasingService.owned.add(new Receipt("receipt-from-elsewhere", "gem", ProductType.CONSUMABLE));
        api.init(activity);
        idle();
        assertTrue(PurchasingService.owned.isEmpty());
    }

    @Test
    public void onePurchaseRunsAtATimeAndAFailedOneFreesTheNext() throws Exception {
        final List<PaymentResult> running = new ArrayList<>();
        // Left unpaid, so this purchase ends with "9". While it runs, the next pay fails at once
        // with INAPP_INPROGRESS_ERROR.
        api.pay(activity, "gem", "1", 199, "", new PaymentCallback() {
            public void onPaymentResult(PaymentResult paymentResult) {
            }

            public void onOrderVerifyResult(PaymentResult paymentResult) {
                running.add(paymentResult);
            }
        });
        assertEquals(PaymentStatusCode.INAPP_INPROGRESS_ERROR + "", pay("gem", "1").get(1).errorCode);
        await(() -> running.size() == 1);
        assertEquals("9", running.get(0).status);
        // An unknown SKU fails with INVENTORY_SKU_NOTFOUND and no order id. The following gem
        // purchase must run normally, ending "9" rather than in-progress.
        PaymentResult unknown = pay("nope", "1").get(1);
        assertEquals(PaymentStatusCode.INVENTORY_SKU_NOTFOUND + "", unknown.errorCode);
        assertEquals(null, unknown.id);
        assertEquals("9", pay("gem", "1").get(1).status);
    }

    @Test
    public void getProductItemsInfoGivesTheCatalogueEntries() throws Exception {
        final List<Map<String, PayProduct>> got = new ArrayList<>();
        // "nope" is absent from the catalogue, so a single callback is expected with two entries,
        // gem and vip, carrying their catalogue price and description.
        api.getProductItemsInfo(activity, new ArrayList<>(Arrays.asList("gem", "nope")), new ArrayList<>(Arrays.asList("vip")), new GetProductsCallback() {
            public void onProductsInfo(Map<String, PayProduct> products) {
                got.add(products);
            }

            public void onFailed() {
            }
        });
        idle();
        assertEquals(1, got.size());
        assertEquals(2, got.get(0).size());
        assertEquals("USD 1.99", got.get(0).get("gem").getJSONObject().getString("price"));
        assertEquals("Monthly VIP", got.get(0).get("vip").getJSONObject().getString("desc"));
    }
}
