/*
 * Exercises the Huawei IAP payment SDK under Robolectric, against one PaymentServer shared by the
 * whole class and a scripted IapClient whose static catalogue, owned list and paidSignature setUp
 * resets for each test. setUp also clears the SDK's init-reported flag and order database, builds
 * a HostActivity that forwards activity results to WELVIMEX, then initialises with a user and
 * idles. A purchase follows the same path as in the app: pay starts a screen for result, the test
 * answers it with receiveResult, and HostActivity passes the answer to the SDK, which then reports
 * the payment and verify results. The api comes from getInstance without clearing any instance
 * field, so SDK fields a test changes are put back by hand.
 */
package com.welvimex.www.huaweiPay;

import static com.welvimex.www.googlepay.FTGooglePaySDKApiTest.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brinedor.stubs.PaymentServer;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.support.api.client.Status;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.callbacks.ReissueCallback;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.db.FTPDatabaseHelper;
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
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FTHuaweiPaySDKApiTest {
    /** The host hands its activity results to the payment SDK. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            WELVIMEX.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Started once for the class, so orders from earlier tests stay on it. Tests look up only the
     * order ids they created or received.
     */
    private static final PaymentServer server = new PaymentServer();
    private static String serverUrl;
    private final FTHuaweiPaySDKApi api = FTHuaweiPaySDKApi.getInstance();
    private final List<String> inits = new ArrayList<>();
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
        // The scripted client keeps its state in statics, so the catalogue, owned purchases and
        // paid signature are cleared before each test. Then a consumable "coin" (990,000 micros
        // EUR) and a subscription "month" (4,990,000 micros) are added.
        IapClient.catalogue.clear();
        IapClient.owned.clear();
        IapClient.paidSignature = null;
        IapClient.catalogue.add(new ProductInfo("coin", IapClient.PriceType.IN_APP_CONSUMABLE, 990000, "EUR", "Coin", "A coin"));
        IapClient.catalogue.add(new ProductInfo("month", IapClient.PriceType.IN_APP_SUBSCRIPTION, 4990000, "EUR", "Month", "One month"));
        // the init result is reported once per process, and the order database outlives a test
        setStatic(AFtPaySDK.class, "isInitResultReported", false);
        setStatic(FTPDBUtil.class, "mFTPDBUtil", null);
        setStatic(FTPDatabaseHelper.class, "mHelper", null);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        WELVIMEX.init(activity, "100009", inits::add);
        // Set before api.init, so requests made from init onward go to the class's server.
        FTPHttpAgency.setTmp_httpUrl(serverUrl);
        api.init(activity);
        api.updateUserId("u-huawei");
        idle();
    }

    /**
     * Writes a HuaweiSDK field on the api's pay SDK object. Tests use it to swap in a failing
     * IapClient and to restore a flag afterwards.
     */
    private void setInSdk(String name, Object value) throws Exception {
        Field f = HuaweiSDK.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(api.getPaySDK(), value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks before each idle and sleeps 10 ms per round for up to 500 rounds. The final
     * assertTrue fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Pays as the host does; the purchase screen's answer comes back through the host's activity result. */
    private List<PaymentResult> pay(String productId, String type) throws InterruptedException {
        return pay(productId, type, null);
    }

    /** paidData: the screen answers paid with this purchase data. */
    private List<PaymentResult> pay(String productId, String type, String paidData) throws InterruptedException {
        final List<PaymentResult> results = new ArrayList<>();
        api.pay(activity, productId, type, 99, "ext-" + productId, new PaymentCallback() {
            public void onPaymentResult(PaymentResult paymentResult) {
                results.add(paymentResult);
            }

            public void onOrderVerifyResult(PaymentResult paymentResult) {
                results.add(paymentResult);
            }
        });
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        if (paidData != null) {
            screen.intent.putExtra("returnCode", 0).putExtra("inAppPurchaseData", paidData);
        }
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
        await(() -> results.size() == 2);
        return results;
    }

    /** Reissues the stored orders as the host does, so the server verifies them. */
    private void reissue() throws InterruptedException {
        final List<Object> done = new ArrayList<>();
        api.reissuePurchase(activity, (ReissueCallback) done::add);
        await(() -> !done.isEmpty());
    }

    /** A paid purchase the store still holds for the SDK order orderId. */
    private static void own(String orderId, String productId, int kind, String token) throws Exception {
        IapClient.owned.add(new JSONObject().put("productId", productId).put("kind", kind).put("orderId", "hw." + token)
                .put("subscriptionId", "sub." + token).put("purchaseToken", token).put("purchaseState", 0)
                .put("developerPayload", orderId + ",x").toString());
    }

    @Test
    public void initReportsSuccessAndStoresOwnedPurchasesAsMissedOrders() throws Exception {
        assertEquals(Arrays.asList("1"), inits);
        own("p-missed", "coin", 0, "t-missed");
        api.init(activity);
        idle();
        assertEquals("1", FTPDBUtil.getInstance().selectOrderByPOrderId("p-missed").getStatus());
        assertEquals("t-missed", FTPDBUtil.getInstance().selectOrderByPOrderId("p-missed").getC_token());
    }

    @Test
    public void initReportsFailureWhenTheEnvironmentIsNotReady() throws Exception {
        // The reported flag is reset each round so both failures are reported, giving "1" from
        // setUp followed by two "0".
        for (final int code : new int[] {60050, -1}) {   // not logged in (no login screen), any other failure
            setStatic(AFtPaySDK.class, "isInitResultReported", false);
            // An anonymous IapClient whose isEnvReady hands back a task that fails with the given
            // status code.
            setInSdk("iapClient", new IapClient() {
                public Task<IsEnvReadyResult> isEnvReady() {
                    return new Task<>(null, new IapApiException(new Status(code, "env", null)));
                }
            });
            ((HuaweiSDK) api.getPaySDK()).isEnvReady(activity);
            idle();
        }
        assertEquals(Arrays.asList("1", "0", "0"), inits);
        setInSdk("isAccountWaitLogin", false);   // the SDK outlives the test
    }

    @Test
    public void payOfAnUnknownProductFailsBeforeAnyOrder() throws Exception {
        // "nope" is not in the catalogue. Only the verify result is collected:
        // INVENTORY_SKU_NOTFOUND with no order id.
        final List<PaymentResult> results = new ArrayList<>();
        api.pay(activity, "nope", "1", 99, "", new PaymentCallback() {
            public void onPaymentResult(PaymentResult paymentResult) {
            }

            public void onOrderVerifyResult(PaymentResult paymentResult) {
                results.add(paymentResult);
            }
        });
        await(() -> results.size() == 1);
        assertEquals(PaymentStatusCode.INVENTORY_SKU_NOTFOUND + "", results.get(0).errorCode);
        assertEquals(null, results.get(0).id);
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndTheOrderIsSynced() throws Exception {
        // Entry 1 is the verify result. The order takes price 99 from pay and currency EUR from
        // the catalogue. await then waits until the server shows "cancel" and the local row is
        // gone.
        PaymentResult result = pay("coin", "1").get(1);
        assertEquals("9", result.status);
        assertEquals(PaymentStatusCode.PAYMENT_CANCEL + "", result.errorCode);
        PaymentServer.Order order = server.getOrder(result.id);
        assertEquals(99, order.price);
        assertEquals("EUR", order.currency);
        await(() -> "cancel".equals(order.status) && FTPDBUtil.getInstance().selectOrderByPOrderId(result.id) == null);
    }

    @Test
    public void paidPurchaseIsRefusedByTheSignatureCheck() throws Exception {
        // With a paid signature set, the scripted screen answers paid, but the signature check
        // fails: status "2".
        IapClient.paidSignature = "c2lnbmF0dXJl";
        PaymentResult result = pay("coin", "1").get(1);
        assertEquals("2", result.status);
        assertEquals(PaymentStatusCode.ORDER_VERIFY_SIGNATURE_ERROR + "", result.errorCode);
        // stored as failed: a later reissue doesn't get it verified
        reissue();
        await(() -> "fail".equals(server.getOrder(result.id).status));
    }

    @Test
    public void paidAnswerWithUnreadablePurchaseDataFails() throws Exception {
        // Returning code 0 with empty purchase data makes the paid answer unreadable, and the SDK
        // reports PAYMENT_FAILED.
        PaymentResult result = pay("coin", "1", "").get(1);
        assertEquals("2", result.status);
        assertEquals(PaymentStatusCode.PAYMENT_FAILED + "", result.errorCode);
    }

    @Test
    public void payConsumesAnOwnedPurchaseOfAnotherProductWithNoStoredOrder() throws Exception {
        own("p-elsewhere", "gem", 0, "t-elsewhere");   // bought after init: no stored order
        assertEquals("9", pay("coin", "1").get(1).status);
        assertTrue(IapClient.owned.isEmpty());
    }

    @Test
    public void payWhileAnotherProductIsUnconsumedReportsThatProductsOrder() throws Exception {
        own("p-gem", "gem", 0, "t-gem");
        api.init(activity);
        idle();
        final List<PaymentResult> results = new ArrayList<>();
        api.pay(activity, "coin", "1", 99, "", new PaymentCallback() {
            public void onPaymentResult(PaymentResult paymentResult) {
                results.add(paymentResult);
            }

            public void onOrderVerifyResult(PaymentResult paymentResult) {
            }
        });
        await(() -> !results.isEmpty());
        assertEquals("p-gem", results.get(0).id);
        assertEquals("gem", results.get(0).productID);
    }

    @Test
    public void finishProductConsumesThePurchaseAndSyncsTheOrder() throws Exception {
        // behind the check: a purchase the store holds, recovered at init and verified by the server through reissue
        String id = server.addOrder("100009", "u-huawei", "coin", "1");
        own(id, "coin", 0, "t-finish");
        api.init(activity);
        idle();
        // reissue has the server verify the recovered order, so it is "paid" before finishProduct
        // consumes it and syncs it as "finish".
        reissue();
        assertEquals("paid", server.getOrder(id).status);
        api.finishProduct("coin", true);
        await(() -> IapClient.owned.isEmpty() && "finish".equals(server.getOrder(id).status)
                && FTPDBUtil.getInstance().selectOrderByPOrderId(id) == null);
    }

    @Test
    public void getSubsOrdersInAccountGivesTheOwnedSubscription() throws Exception {
        // behind the check: a subscription the server already has paid
        String id = server.addOrder("100009", "u-huawei", "month", "2");
        server.markPaid(id, "2", "sub.t-month", "t-month");
        // Kind 2 is the value these tests use for the owned subscription; the result should carry
        // its server order id and product.
        own(id, "month", 2, "t-month");
        final List<String> got = new ArrayList<>();
        api.getSubsOrdersInAccount(activity, new UnityGetSubsOrdersCallback() {
            public void onSuccess(String orders) {
                got.add(orders);
            }

            public void onFailed(String errorCode) {
                got.add("failed " + errorCode);
            }
        });
        await(() -> !got.isEmpty());
        JSONObject sub = new JSONObject(got.get(0)).getJSONArray("target").getJSONObject(0);
        assertEquals(id, sub.getString("orderId"));
        assertEquals("month", sub.getString("productId"));
    }

    @Test
    public void getProductItemsInfoGivesBothKinds() throws Exception {
        final List<Map<String, PayProduct>> got = new ArrayList<>();
        // The empty id is dropped. A single idle is enough here for exactly one callback, holding
        // coin at "0.99" (from 990,000 micros) and month with symbol "EUR 4.99".
        api.getProductItemsInfo(activity, new ArrayList<>(Arrays.asList("coin", "")), new ArrayList<>(Arrays.asList("month")), new GetProductsCallback() {
            public void onProductsInfo(Map<String, PayProduct> products) {
                got.add(products);
            }

            public void onFailed() {
            }
        });
        idle();
        assertEquals(1, got.size());
        assertEquals(2, got.get(0).size());
        assertEquals("0.99", got.get(0).get("coin").getJSONObject().getString("price"));
        assertEquals("EUR 4.99", got.get(0).get("month").getJSONObject().getString("currencySymbol"));
    }
}
