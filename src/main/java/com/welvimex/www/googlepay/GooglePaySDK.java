/*
 * Connects the payment base class to Google Play Billing. It opens one BillingClient on demand,
 * looks up product details and prices, starts the Play purchase screen, and turns Play purchase
 * updates into local order rows and payment callbacks. Almost every billing call is wrapped in
 * startServiceConnection, which runs a task once the client is ready. buyProduct checks the
 * product and any owned copies before calling orderRegist, startPayFlow hands the stored details
 * to launchPurchase, and onPurchasesUpdated passes results to handlePurchase. The inPrecess flag
 * blocks a second purchase, and purchases found outside this flow are stored as recovered orders
 * by saveMissPurchase.
 */
package com.welvimex.www.googlepay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.ListVerifyCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.IabCallBack;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;
import com.jalmenex.www.utils.LogUtil;
import com.welvimex.www.utils.ThirdTrackUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registered as the BillingClient's purchase listener and as an application-wide activity
 * lifecycle listener. Both registrations pass this instance, so purchase results and activity
 * events for the whole app arrive here.
 */
public class GooglePaySDK extends AFtPaySDK implements PurchasesUpdatedListener, Application.ActivityLifecycleCallbacks {
    /**
     * Log tag used by the LogUtil calls and returned by getTAG.
     */
    private static String TAG = "FTGooglePay";
    /**
     * Created lazily by startServiceConnection and reused afterwards. The billing calls below run
     * inside connection tasks, after the client has been built.
     */
    private BillingClient mBillingClient;
    /**
     * Details of the product being bought. The lookup in buyProduct sets it, or leaves it null
     * when nothing matches, and startPayFlow passes it to launchPurchase.
     */
    private SkuDetails skuDetails;
    /**
     * True while a purchase is under way. startPurchase sets it and endPurchase clears it, and
     * buyProduct refuses to start while it is true.
     */
    private boolean inPrecess = false;

    @Override
    public boolean isSdkValid() {
        try {
            Class.forName(BillingClient.class.getName());
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public boolean init(final Activity activity) {
        if (!super.init(activity)) {
            return false;
        }
        queryGoogleMissOrders();
        startServiceConnection(null);
        LogUtil.sendMessageReceiver("初始化成功.");
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        callBackInitResult(true, "");
        return true;
    }

    /**
     * Maps a product type string to a Play SKU type. The Play constants pass through unchanged,
     * "2" becomes the subscription type, and any other value, such as "1", falls back to in-app. A
     * null type throws a NullPointerException at the first equals call.
     */
    public static String convertProductType(String type) {
        if (type.equals(BillingClient.SkuType.SUBS) || type.equals(BillingClient.SkuType.INAPP)) {
            return type;
        } else if (type.equals("2")) {
            return BillingClient.SkuType.SUBS;
        }
        return BillingClient.SkuType.INAPP;
    }

    /**
     * Scans the purchases Play still reports as owned and records them as recovered orders. Every
     * purchased in-app item is saved, but a subscription is saved only while it is unacknowledged.
     * Nothing happens if the connection fails.
     */
    public void queryGoogleMissOrders() {
        LogUtil.i(TAG, "queryGoogleMissOrders");
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult inappPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    Purchase.PurchasesResult subPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (inappPurchasesResult != null && inappPurchasesResult.getPurchasesList() != null && inappPurchasesResult.getPurchasesList().size() > 0) {
                        for (Purchase purchase : inappPurchasesResult.getPurchasesList()) {
                            LogUtil.i(TAG, "purchase = " + purchase.getOriginalJson());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Passing zero prices and an empty currency tells saveMissPurchase
                                // to take these values from a matching stored order.
                                saveMissPurchase(0, 0, "", BillingClient.SkuType.INAPP, purchase);
                            }
                        }
                    }
                    if (subPurchasesResult != null && subPurchasesResult.getPurchasesList() != null && subPurchasesResult.getPurchasesList().size() > 0) {
                        for (Purchase purchase : subPurchasesResult.getPurchasesList()) {
                            LogUtil.i(TAG, "purchase = " + purchase.getOriginalJson());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                saveMissPurchase(0, 0, "", BillingClient.SkuType.SUBS, purchase);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes a new order row with status "1" for a purchase made outside the tracked flow, then
     * reports it to tracking. A zero price, zero base price or empty currency code is replaced by
     * the matched order's value. For example, a call with 0, 0, "" and a stored order priced 199
     * in USD gives the new row 199 and USD. Non-purchased states are ignored, and any exception is
     * logged and swallowed.
     */
    private void saveMissPurchase(int basePrice, int price, String currencyCode, String type, Purchase purchase) {
        if (purchase == null) {
            return;
        }
        try {
            if (Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState()) {
                return;
            }
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            // The account id set at launch carries the local order id and the profile id carries
            // the payload, matching what launchPurchase puts into the flow params.
            String p_order_id = accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedAccountId();
            String payload = accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedProfileId();
            // The order is found first by the account id set at launch. Failing that, the last row
            // stored for the current user and this product is used. If neither exists, the order
            // is attributed to WELVIMEX.USER_ID with zero prices.
            FtOrder ftOrder = FTPDBUtil.getInstance().selectOrderByPOrderId(p_order_id);
            if (ftOrder == null) {
                ArrayList<FtOrder> ftOrders = FTPDBUtil.getInstance().selectOrderByUserIdAndProductId(WELVIMEX.USER_ID, purchase.getSku());
                if (ftOrders.size() > 0) {
                    ftOrder = ftOrders.get(ftOrders.size() - 1);
                }
            }
            FtOrder newOrder = new FtOrder();
            newOrder.setP_order_id(p_order_id);
            newOrder.setStatus("1");
            newOrder.setProduct_id(purchase.getSku());
            newOrder.setUser_id(ftOrder == null ? WELVIMEX.USER_ID : ftOrder.getUser_id());
            newOrder.setC_order_id(purchase.getOrderId());
            newOrder.setC_original_json(purchase.getOriginalJson());
            newOrder.setC_token(purchase.getPurchaseToken());
            newOrder.setChannel(getPlatform());
            newOrder.setBase_price(basePrice == 0 && ftOrder != null ? ftOrder.getBase_price() : basePrice);
            newOrder.setPrice(price == 0 && ftOrder != null ? ftOrder.getPrice() : price);
            newOrder.setCurrency_code(TextUtils.isEmpty(currencyCode) && ftOrder != null ? ftOrder.getCurrency_code() : currencyCode);
            // A non-null payload from the purchase wins over the stored order's payload.
            newOrder.setPayload(payload != null ? payload : ftOrder != null ? ftOrder.getPayload() : null);
            newOrder.setType(type);
            // Only the new row is persisted; any matched order is left as it was.
            newOrder.save2db();
            PaymentResult paymentResult = new PaymentResult();
            paymentResult.setOrderID(purchase.getOrderId());
            paymentResult.setId(p_order_id);
            paymentResult.setStatus("1");
            paymentResult.setProductID(purchase.getSku());
            paymentResult.setUserID(ftOrder == null ? WELVIMEX.USER_ID : ftOrder.getUser_id());
            paymentResult.setGooglePurchaseToken(purchase.getPurchaseToken());
            ThirdTrackUtil.trackSuccessful("pay_consume_no", paymentResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a tracking result from the purchase alone. It returns null when the purchase or its
     * account identifiers are missing, and a missing id becomes an empty string rather than null.
     */
    private PaymentResult makeGooglePaymentResult(Purchase purchase) {
        if (purchase == null || purchase.getAccountIdentifiers() == null) {
            return null;
        }
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setOrderID(purchase.getOrderId());
        paymentResult.setId(TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId()) ? "" : purchase.getAccountIdentifiers().getObfuscatedAccountId());
        paymentResult.setExt(TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId()) ? "" : purchase.getAccountIdentifiers().getObfuscatedProfileId());
        paymentResult.setProductID(purchase.getSku());
        paymentResult.setGooglePurchaseToken(purchase.getPurchaseToken());
        return paymentResult;
    }

    /**
     * Runs the task once the client is connected. If the client is already ready, the task runs at
     * once on the caller's thread with a locally built OK result. Otherwise startConnection is
     * issued, and the task later runs from onBillingSetupFinished with Play's result, which may be
     * a failure. A null task just starts the connection. The method is synchronized so concurrent
     * callers build only one client.
     */
    private synchronized void startServiceConnection(final IExcuteAfterConnectionTask executeOnConnection) {
        if (mBillingClient == null) {
            LogUtil.i(TAG, "mBillingClient == null");
            mBillingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
        if (mBillingClient.isReady()) {
            LogUtil.i(TAG, "mBillingClient.isReady()");
            if (executeOnConnection != null) {
                executeOnConnection.run(BillingResult.newBuilder().setDebugMessage("OK").setResponseCode(BillingClient.BillingResponseCode.OK).build());
            }
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtil.i(TAG, "mBillingClient onBillingSetupFinished");
                if (executeOnConnection != null) {
                    executeOnConnection.run(billingResult);
                }
            }

            // A dropped connection is not retried here. isReady then returns false, so the next
            // call to startServiceConnection reconnects.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void buyProduct(String productId, int psOrderType) {
        if (inPurchasing()) {
            LogUtil.i(TAG, "Already in precess");
            onPayFailed(PaymentStatusCode.INAPP_INPROGRESS_ERROR, "An order already exists that is being processed.");
            return;
        }
        // The flag is set before the asynchronous work starts, so a second call made while that
        // work runs is rejected.
        startPurchase();
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult billingResult) {
                LogUtil.i(TAG, "ConnectionTask result : " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                if (orderInfo == null || paymentResult == null) {
                    return;
                }
                // A failed connection ends the purchase and reports status "2" with
                // INVENTORY_FAILED straight to payCallback, bypassing onPayFailed.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    endPurchase();
                    paymentResult.setErrorCode(PaymentStatusCode.INVENTORY_FAILED + "");
                    paymentResult.setErrorDesc(billingResult.getDebugMessage());
                    paymentResult.setStatus("2");
                    payCallback.onPaymentResult(paymentResult);
                    return;
                }
                try {
                    ThirdTrackUtil.trackSuccessful("pay_product_request", null);
                    // Only the order's product id is requested, under the order's type as
                    // converted by convertProductType.
                    querySkuDetailsAsync(orderInfo.getType(), Collections.singletonList(orderInfo.getProduct_id()), new IExecuteAfterQuerySkuDetails() {
                        // The callback stores its arguments in these fields and then calls the
                        // no-argument run, which reads them back from there.
                        BillingResult billingResult;
                        List<SkuDetails> skuDetailsList;

                        @Override
                        public void run(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            LogUtil.i(TAG, "QuerySkuDetails Result == " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                            this.billingResult = billingResult;
                            this.skuDetailsList = skuDetailsList;
                            run();
                        }

                        void run() {
                            if (orderInfo == null || paymentResult == null) {
                                return;
                            }
                            try {
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                                    ThirdTrackUtil.trackFailed("pay_product_response", paymentResult, billingResult.getResponseCode() + "", "google pay BillingClient is Failed");
                                    onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "Query inventory failed.");
                                    return;
                                } else {
                                    // Cleared before the scan so an earlier order's details can't
                                    // be reused. When several entries share the id, the last one
                                    // wins.
                                    skuDetails = null;
                                    for (SkuDetails sku : skuDetailsList) {
                                        String googleSkuString = sku.getSku();
                                        LogUtil.print("sku >> " + googleSkuString);
                                        if (orderInfo.getProduct_id().equals(googleSkuString)) {
                                            skuDetails = sku;
                                        }
                                    }
                                }
                                if (skuDetails == null) {
                                    LogUtil.i(TAG, "Google sku not found. Payment cancelled.");
                                    onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "Google sku not found. Payment cancelled.");
                                    ThirdTrackUtil.trackFailed("pay_product_response", paymentResult, billingResult.getResponseCode() + "", "google pay does not have this product");
                                    return;
                                }
                                // The price is kept in hundredths of the currency unit. Micros are
                                // divided by 10000, so 1,990,000 micros becomes 199.
                                int price = Math.round(skuDetails.getPriceAmountMicros() / 10000);
                                final String currencyCode = skuDetails.getPriceCurrencyCode();
                                orderInfo.setPrice(price);
                                orderInfo.setCurrency_code(currencyCode);
                                paymentResult.price = price;
                                paymentResult.currency = currencyCode;
                                // Only in-app items are checked for an owned copy. For
                                // subscriptions purchasesResult stays null and the loop below is
                                // skipped.
                                Purchase.PurchasesResult purchasesResult = null;
                                if (BillingClient.SkuType.INAPP.equalsIgnoreCase(orderInfo.getType())) {
                                    purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                }
                                if (purchasesResult != null && purchasesResult.getPurchasesList() != null && !purchasesResult.getPurchasesList().isEmpty()) {
                                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                                        if (!orderInfo.getProduct_id().equalsIgnoreCase(purchase.getSku())) {
                                            continue;
                                        }
                                        // This local result shadows the field of the same name, so
                                        // the code below writes through GooglePaySDK.this to
                                        // update the field.
                                        PaymentResult paymentResult = new PaymentResult();
                                        paymentResult.setOrderID(purchase.getOrderId());
                                        FtOrder order = null;
                                        if (purchase.getAccountIdentifiers() != null) {
                                            paymentResult.setId(TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId()) ? "" : purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                            paymentResult.setExt(TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId()) ? "" : purchase.getAccountIdentifiers().getObfuscatedProfileId());
                                            order = FTPDBUtil.getInstance().selectOrderByPOrderId(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                        }
                                        // An owned purchase with no matching local order is
                                        // consumed, and the consume result is ignored. The pending
                                        // check below still runs for it; the purchased check needs
                                        // the local order, so such a purchase doesn't block a new one.
                                        if (order == null) {
                                            ThirdTrackUtil.trackSuccessful("pay_consume_noexistorder", paymentResult);
                                            consumePurchase(purchase, orderInfo.getType(), new IExcuteAfterConsume() {
                                                @Override
                                                public void run(BillingResult billingResult) {
                                                }
                                            });
                                        }
                                        // A pending purchase of this product stops the new order:
                                        // the flag is cleared and status "6" is reported.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                            endPurchase();
                                            ThirdTrackUtil.trackSuccessful("pay_begin_pending", paymentResult);
                                            onPayResult("6", PaymentStatusCode.PAYMENT_PENDING, "Purchase state error \uff1a6");
                                            return;
                                        } else if (order != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            if (order.getStatus().equals("6")) {
                                                order.setStatus("1");
                                                order.save2db();
                                                ThirdTrackUtil.trackSuccessful("pay_begin_pendingtofinish", paymentResult);
                                            }
                                            GooglePaySDK.this.paymentResult.status = "1";
                                            GooglePaySDK.this.paymentResult.userID = order.getUser_id();
                                            GooglePaySDK.this.paymentResult.id = order.getP_order_id();
                                            GooglePaySDK.this.paymentResult.ext = order.getPayload();
                                            GooglePaySDK.this.paymentResult.orderID = order.getC_order_id();
                                            GooglePaySDK.this.paymentResult.googlePurchaseToken = order.getC_token();
                                            endPurchase();
                                            ThirdTrackUtil.trackSuccessful("pay_check_request_nofinish", GooglePaySDK.this.paymentResult);
                                            onPayResult("1", PaymentStatusCode.PAYMENT_SUCCESS, "");
                                            // This verifyPurchase is the base class's no-argument
                                            // method, not the signature check defined below.
                                            verifyPurchase();
                                            return;
                                        }
                                    }
                                }
                                // Reached only when no owned copy stopped the order. A false
                                // return is reported as a client request failure.
                                if (!orderRegist()) {
                                    onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "order register not execute");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void startPayFlow(Activity activity, String productId, int payType, String payload) {
        launchPurchase(skuDetails);
    }

    /**
     * Reconnects if needed, then builds the flow params and opens the Play purchase screen. A
     * failed connection reports status "2" with PAYMENT_FAILED through payCallback. The purchase
     * outcome arrives later in onPurchasesUpdated.
     */
    private void launchPurchase(final SkuDetails skuDetail) {
        ThirdTrackUtil.trackSuccessful("pay_buy", paymentResult);
        LogUtil.i(TAG, "launchPurchase");
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult connectionResult) {
                LogUtil.i(TAG, "IExcuteAfterConnectionTask");
                if (orderInfo == null || paymentResult == null) {
                    return;
                }
                if (connectionResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LogUtil.i(TAG, "billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK");
                    paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
                    paymentResult.setErrorDesc("launch purchase fail. error : " + connectionResult.getResponseCode() + " " + connectionResult.getDebugMessage());
                    paymentResult.setStatus("2");
                    payCallback.onPaymentResult(paymentResult);
                    return;
                }
                if (BillingClient.SkuType.INAPP.equalsIgnoreCase(orderInfo.getType())) {
                    mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                }
                // This call resolves to the anonymous class's own startPurchase below, which
                // shadows the outer method. It launches the flow rather than setting the purchase
                // flag.
                startPurchase();
            }

            /**
             * Builds the billing flow params and launches the Google Play purchase screen on the UI thread.
             */
            private void startPurchase() {
                if (orderInfo == null || paymentResult == null) {
                    return;
                }
                final BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetail);
                builder.setObfuscatedAccountId(orderInfo.getP_order_id());
                if (orderInfo.getPayload() == null) {
                    LogUtil.i(TAG, "no developer payload");
                } else if (orderInfo.getPayload().length() < 64) {
                    builder.setObfuscatedProfileId(orderInfo.getPayload());
                } else {
                    LogUtil.e("The developer payload is limited to 64 characters");
                }
                final BillingFlowParams flowParams = builder.build();
                // The flow is launched on the UI thread. Readiness is checked again there because
                // the connection can drop between the task and the posted runnable.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBillingClient != null && mBillingClient.isReady()) {
                                ThirdTrackUtil.trackSuccessful("pay_buy_google", paymentResult);
                                mBillingClient.launchBillingFlow(activity, flowParams);
                            } else {
                                ThirdTrackUtil.trackFailed("pay_buy_google", paymentResult, "-2001", "launch purchase fail. error : BillingClient is not connected");
                                paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
                                paymentResult.setErrorDesc("launch purchase fail. error : BillingClient is not connected");
                                paymentResult.setStatus("2");
                                payCallback.onPaymentResult(paymentResult);
                            }
                        }
                    });
                } else {
                    ThirdTrackUtil.trackFailed("pay_buy_google", paymentResult, "-2002", "launch purchase fail. error : Activity is null");
                    paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
                    paymentResult.setErrorDesc("launch purchase fail. error : Activity is null");
                    paymentResult.setStatus("2");
                    payCallback.onPaymentResult(paymentResult);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> list) {
        if (orderInfo == null || paymentResult == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            paymentResult.status = "1";
            for (Purchase purchase : list) {
                ThirdTrackUtil.trackSuccessful("pay_result_google", makeGooglePaymentResult(purchase) == null ? paymentResult : makeGooglePaymentResult(purchase));
                handlePurchase(purchase, orderInfo, paymentResult, payCallback);
            }
        } else {
            ThirdTrackUtil.trackFailed("pay_result_google", paymentResult, billingResult.getResponseCode() + "", "Purchase state error \uff1a" + billingResult.getResponseCode());
            if (paymentResult != null && payCallback != null) {
                if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
                    orderInfo.setStatus("9");
                    onPayCanceled(PaymentStatusCode.PAYMENT_CANCEL, "user cancel");
                } else {
                    orderInfo.setStatus("2");
                    onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "Purchase state error \uff1a" + billingResult.getResponseCode());
                }
                orderInfo.save2db();
                updateStatusByDb();
            }
        }
        LogUtil.print("GooglePay>>> onPurchasesUpdated end");
    }

    /**
     * Passes the public key from the loaded config, the raw purchase JSON and its signature to
     * Security.verifyPurchase. handlePurchase accepts a purchased state only when this returns
     * true.
     */
    private boolean verifyPurchase(Purchase purchase) {
        String base64PublicKey = FTPConfig.getInstance(WELVIMEX.appContext).getFTP().getGooglePublicKey();
        return Security.verifyPurchase(base64PublicKey, purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Matches a Play purchase to the current order and updates both from it. A null account id is
     * treated as a match. The purchase token and ids are copied in, and the purchase state decides
     * the status: "1" after a valid signature, "2" on a bad signature or any unknown state, "6"
     * while pending. The order is then saved and the status refreshed from the database.
     */
    private void handlePurchase(Purchase purchase, FtOrder order, PaymentResult paymentResult, IabCallBack payCallback) {
        if (order == null || paymentResult == null) {
            LogUtil.e("handle purchase error：orderInfo or paymentResult is null");
            return;
        }
        if (purchase == null) {
            // A null purchase reports a failure and returns before the order is saved.
            onPayFailed(PaymentStatusCode.PAYMENT_PURCHASE_ISNULL, "google purchase return order is null");
            return;
        }
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String p_order_id = accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedAccountId();
        // A purchase whose account id differs from this order's id belongs to another order. It is
        // saved as a recovered order priced from the current order, and the current order is left
        // untouched.
        if (p_order_id != null && !p_order_id.equals(order.getP_order_id())) {
            ThirdTrackUtil.trackSuccessful("pay_result_google_unequal", paymentResult);
            // The type is passed as empty, so the recovered row's type is empty.
            saveMissPurchase(order.getBase_price(), order.getPrice(), order.getCurrency_code(), "", purchase);
            return;
        }
        paymentResult.setGooglePurchaseToken(purchase.getPurchaseToken());
        paymentResult.orderID = purchase.getOrderId();
        order.setC_order_id(purchase.getOrderId());
        order.setC_original_json(purchase.getOriginalJson());
        order.setC_token(purchase.getPurchaseToken());

        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                if (verifyPurchase(purchase)) {
                    LogUtil.print("Google purchase verifyPurchase success");
                    order.setStatus("1");
                    paymentResult.status = "1";
                    verifyPurchase();
                    onPayResult("1", PaymentStatusCode.PAYMENT_SUCCESS, "Purchase successful.");
                } else {
                    LogUtil.print("Google purchase verifyPurchase fail");
                    order.setStatus("2");
                    onPayFailed(PaymentStatusCode.ORDER_VERIFY_SIGNATURE_ERROR, "Purchase signature error");
                }
                break;
            case Purchase.PurchaseState.PENDING:
                order.setStatus("6");
                paymentResult.status = "6";
                onPayResult("6", PaymentStatusCode.PAYMENT_PENDING, "Purchase state error \uff1a" + purchase.getPurchaseState());
                break;
            default:
                order.setStatus("2");
                paymentResult.status = "2";
                onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "Purchase state error \uff1a" + purchase.getPurchaseState());
                break;
        }
        order.save2db();
        updateStatusByDb();
    }

    /**
     * Finishes a purchase on Play. When the callback is non-null, it receives the connection
     * result on failure, or otherwise Play's acknowledge or consume result. A subscription that is
     * already acknowledged goes down the consume branch.
     */
    private void consumePurchase(final Purchase purchase, final String skuType, final IExcuteAfterConsume excuteAfterConsume) {
        LogUtil.i(TAG, "consumePurchase");
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult connectionResult) {
                if (connectionResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LogUtil.i(TAG, "consumePurchase start service fail: " + connectionResult.getResponseCode() + " | " + connectionResult.getDebugMessage());
                    if (excuteAfterConsume != null) {
                        excuteAfterConsume.run(connectionResult);
                    }
                } else {
                    // Subscriptions are acknowledged, everything else is consumed
                    if (BillingClient.SkuType.SUBS.equalsIgnoreCase(skuType) && !purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (excuteAfterConsume != null) {
                                    excuteAfterConsume.run(billingResult);
                                }
                            }
                        });
                    } else {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                LogUtil.print("GooglePay>>> onConsumeResponse = outToken=" + outToken);
                                if (excuteAfterConsume != null) {
                                    excuteAfterConsume.run(billingResult);
                                }
                            }
                        };
                        mBillingClient.consumeAsync(consumeParams, listener);
                    }
                }
            }
        });
    }

    /**
     * Asks Play for details of the given ids under the converted type and forwards Play's result
     * and list unchanged to the callback. It uses mBillingClient directly, so it is called only
     * from connection tasks, after the client is ready.
     */
    private void querySkuDetailsAsync(String skuType, List<String> skuList, final IExecuteAfterQuerySkuDetails executeAfterQuerySkuTask) {
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(convertProductType(skuType));
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        LogUtil.i(TAG, "onQueryInventoryFinished");
                        if (executeAfterQuerySkuTask != null) {
                            executeAfterQuerySkuTask.run(billingResult, skuDetailsList);
                        }
                    }
                });
    }

    /**
     * Reports owned subscriptions to the callback. When the connection fails or the list is empty
     * it passes null, so the callback gets a non-empty list or null. The callback must not be
     * null.
     */
    public void querySubsPurchases(final QueryPurchasesCallback callback) {
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult subPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subPurchasesResult != null && subPurchasesResult.getPurchasesList() != null && !subPurchasesResult.getPurchasesList().isEmpty()) {
                        callback.onResult(subPurchasesResult.getPurchasesList());
                    } else {
                        callback.onResult(null);
                    }
                } else {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Receives the outcome of querySubsPurchases; nothing found is signalled by null rather than
     * an empty list.
     */
    public interface QueryPurchasesCallback {
        void onResult(List<Purchase> purchases);
    }

    /**
     * Shares its name with the launch helper inside launchPurchase, but this one only sets the
     * flag.
     */
    private void startPurchase() {
        inPrecess = true;
    }

    /**
     * Read by buyProduct to reject a second purchase. The flag also follows the billing proxy
     * activity's lifecycle.
     */
    public boolean inPurchasing() {
        return inPrecess;
    }

    private void endPurchase() {
        inPrecess = false;
    }

    /**
     * Looks up details for ids of one type and answers through the callback. It calls onFailed
     * when no id remains or the connection fails. Otherwise it calls onProductsInfo with a map
     * keyed by product id, which is empty when the query fails. It also replaces the stored
     * activity.
     */
    public void getProductInfo(final Activity activity, final List<String> itemIds, final String itemType, final GetProductsCallback getProductsCallback) {
        ThirdTrackUtil.trackSuccessful("pay_product_request", null);
        this.activity = activity;
        try {
            LogUtil.print("getProductItemsInfo >> inappItemIds: \n" + new JSONArray(itemIds).toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // List.remove(Object) drops only the first null and the first empty string. It changes the
        // caller's list, so that list must be mutable.
        if (itemIds != null) {
            itemIds.remove(null);
            itemIds.remove("");
        }
        if (itemIds == null || itemIds.isEmpty()) {
            getProductsCallback.onFailed();
            return;
        }
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult billingResult) {
                LogUtil.i(TAG, "GetProduckTask connection result : " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    getProductsCallback.onFailed();
                    return;
                }
                // itemType is converted here and again inside querySkuDetailsAsync. A converted
                // value passes through unchanged, so "2" still ends as the subscription type.
                querySkuDetailsAsync(convertProductType(itemType), itemIds, new IExecuteAfterQuerySkuDetails() {
                    @Override
                    public void run(BillingResult queryResult, List<SkuDetails> skuDetailsList) {
                        LogUtil.i(TAG, "querySkuDetailsAsync  IAPP result : " + queryResult.getResponseCode() + " | " + queryResult.getDebugMessage());
                        Map<String, PayProduct> payProductMap = new HashMap<>();
                        if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails == null) {
                                    continue;
                                }
                                PayProduct payProduct = new PayProduct();
                                payProduct.setProductId(skuDetails.getSku());
                                // Prices are reported as text in whole currency units, so
                                // 1,990,000 micros becomes "1.99". The store's formatted price
                                // goes into the currency symbol field.
                                payProduct.setPrice(skuDetails.getPriceAmountMicros() / 1000000.0 + "");
                                payProduct.setCurrency(skuDetails.getPriceCurrencyCode());
                                payProduct.setDesc(skuDetails.getDescription());
                                payProduct.setTitle(skuDetails.getTitle());
                                payProduct.setCurrencySymbol(skuDetails.getPrice());
                                // A repeated product id overwrites the earlier entry.
                                payProductMap.put(payProduct.getProductId(), payProduct);
                            }
                        }
                        ThirdTrackUtil.trackSuccessful("pay_product_response", paymentResult);
                        getProductsCallback.onProductsInfo(payProductMap);
                    }
                });
            }
        });
    }

    /**
     * Connection task that issues the in-app and subscription queries together and reports one
     * merged map. The waiting happens on a new thread, so the connection callback that runs this
     * task is not blocked.
     */
    class GetProduckTask implements IExcuteAfterConnectionTask {
        Activity activity;
        List<String> inappItemIds;
        List<String> subsItemIds;
        GetProductsCallback productCallback;

        GetProduckTask(Activity activity, List<String> inappItemIds, List<String> subsItemIds, GetProductsCallback productCallback) {
            this.activity = activity;
            this.inappItemIds = inappItemIds;
            this.subsItemIds = subsItemIds;
            this.productCallback = productCallback;
        }

        @Override
        public void run(BillingResult billingResult) {
            LogUtil.i(TAG, "GetProduckTask connection result : " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
            // A failed connection calls onFailed and skips both queries.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                productCallback.onFailed();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Waits for both the in-app and the subscription query before reporting
                    final CountDownLatch countDownLatch = new CountDownLatch(2);
                    final Map<String, PayProduct> payProductMap = new HashMap<>();
                    // A null or empty list counts the latch down at once so the await still
                    // returns. For example, with no in-app ids and three subscription ids, the
                    // count drops to 1 immediately and to 0 when the subscription query answers.
                    if (inappItemIds != null && inappItemIds.size() > 0) {
                        querySkuDetailsAsync(BillingClient.SkuType.INAPP, inappItemIds, new IExecuteAfterQuerySkuDetails() {
                            @Override
                            public void run(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                LogUtil.i(TAG, "querySkuDetailsAsync  IAPP result : " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        if (skuDetails == null) {
                                            continue;
                                        }
                                        PayProduct payProduct = new PayProduct();
                                        payProduct.setProductId(skuDetails.getSku());
                                        payProduct.setPrice(skuDetails.getPriceAmountMicros() / 1000000.0 + "");
                                        payProduct.setCurrency(skuDetails.getPriceCurrencyCode());
                                        payProduct.setDesc(skuDetails.getDescription());
                                        payProduct.setTitle(skuDetails.getTitle());
                                        payProduct.setCurrencySymbol(skuDetails.getPrice());
                                        payProductMap.put(payProduct.getProductId(), payProduct);
                                    }
                                }
                                // Counted down whatever the query result, so a failed query still
                                // lets the merged map be reported.
                                countDownLatch.countDown();
                            }
                        });
                    } else {
                        countDownLatch.countDown();
                    }
                    if (subsItemIds != null && subsItemIds.size() > 0) {
                        querySkuDetailsAsync(BillingClient.SkuType.SUBS, subsItemIds, new IExecuteAfterQuerySkuDetails() {
                            @Override
                            public void run(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                LogUtil.i(TAG, "querySkuDetailsAsync  SUBS result : " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        if (skuDetails == null) {
                                            continue;
                                        }
                                        PayProduct payProduct = new PayProduct();
                                        payProduct.setProductId(skuDetails.getSku());
                                        payProduct.setPrice(skuDetails.getPriceAmountMicros() / 1000000.0 + "");
                                        payProduct.setCurrency(skuDetails.getPriceCurrencyCode());
                                        payProduct.setDesc(skuDetails.getDescription());
                                        payProduct.setTitle(skuDetails.getTitle());
                                        payProduct.setCurrencySymbol(skuDetails.getPrice());
                                        // In-app and subscription entries share one map, so an id
                                        // present in both keeps whichever answer was stored last.
                                        payProductMap.put(payProduct.getProductId(), payProduct);
                                    }
                                }
                                countDownLatch.countDown();
                            }
                        });
                    } else {
                        countDownLatch.countDown();
                    }
                    try {
                        // If the thread is interrupted, the wait ends early and the map is
                        // reported as it stands.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ThirdTrackUtil.trackSuccessful("pay_product_response", null);
                    productCallback.onProductsInfo(payProductMap);
                }
            }).start();
        }
    }

    @Override
    protected void onVerifyFailed(int code, String msg) {
        super.onVerifyFailed(code, msg);
        endPurchase();
    }

    @Override
    protected void onVerifyFailed(PaymentResult paymentResult) {
        super.onVerifyFailed(paymentResult);
        endPurchase();
    }

    @Override
    protected void thirdPartyOrderFulfillment(final String token) {
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult connectionResult) {
                if (connectionResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {  //start service failed
                    ThirdTrackUtil.trackFailed("pay_end_consume", paymentResult, connectionResult.getResponseCode() + "", "google billing consume code is " + connectionResult.getResponseCode());
                    LogUtil.i(TAG, "thirdPartyOrderFulfillment consumePurchase is failed : " + connectionResult.getResponseCode() + " | " + connectionResult.getDebugMessage());
                } else {
                    ThirdTrackUtil.trackSuccessful("pay_end_consume", paymentResult);
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String outToken) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            }
                        }
                    };
                    mBillingClient.consumeAsync(consumeParams, listener);
                }
            }
        });
    }

    @Override
    protected void verifyFailed(ArrayList<PaymentResult> list, String statusCode, String statusMsg, final ListVerifyCallback callback) {
        super.verifyFailed(list, statusCode, statusMsg, callback);
        endPurchase();
    }

    @Override
    protected void onPayFailed(int statusCode, String statusMsg) {
        super.onPayFailed(statusCode, statusMsg);
        endPurchase();
    }

    @Override
    protected void onPayFailed(String paymentResultStatus, String statusMsg) {
        super.onPayFailed(paymentResultStatus, statusMsg);
        endPurchase();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtil.print("GooglePay>>> onActivityCreated=" + activity.getLocalClassName());
        LogUtil.print(TAG + " onActivityCreated=" + activity.getLocalClassName());
        if ("com.android.billingclient.api.ProxyBillingActivity".equals(activity.getLocalClassName())) {
            startPurchase();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.print(TAG + " onActivityStarted=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.print(TAG + " onActivityResumed=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.print(TAG + " onActivityPaused=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.print(TAG + " onActivityStopped=" + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogUtil.print(TAG + " onActivitySaveInstanceState=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.print("GooglePay>>> onActivityDestroyed=" + activity.getLocalClassName());
        if ("com.android.billingclient.api.ProxyBillingActivity".equals(activity.getLocalClassName())) {
            endPurchase();
        }
    }


    /**
     * Consume callback that calls the base verifyPurchase when the consume succeeds. On failure it
     * reports status "3" with ORDER_CONSUME_FAILED through the held callback's
     * onOrderVerifyResult. It holds the result and callback it was built with, not the current
     * ones.
     */
    class VerifyAfterConsume implements IExcuteAfterConsume {
        PaymentResult paymentResult;
        IabCallBack payCallback;

        public VerifyAfterConsume(PaymentResult paymentResult, IabCallBack payCallback) {
            this.paymentResult = paymentResult;
            this.payCallback = payCallback;
        }

        @Override
        public void run(BillingResult billingResult) {
            if (paymentResult == null) {
                return;
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                verifyPurchase();
            } else {
                LogUtil.i(TAG, "Error while consuming: " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                paymentResult.setErrorCode(PaymentStatusCode.ORDER_CONSUME_FAILED + "");
                paymentResult.setErrorDesc("Error while consuming: " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                paymentResult.setStatus("3");
                payCallback.onOrderVerifyResult(paymentResult);
            }
        }
    }


    /**
     * Callback for querySkuDetailsAsync, given Play's result and the possibly null details list.
     */
    interface IExecuteAfterQuerySkuDetails {
        void run(BillingResult queryResult, List<SkuDetails> skuDetailsList);
    }

    /**
     * Callback for consumePurchase, given the connection, acknowledge or consume result.
     */
    interface IExcuteAfterConsume {
        void run(BillingResult billingResult);
    }

    /**
     * Task run by startServiceConnection with the connection result, which may be a failure.
     */
    interface IExcuteAfterConnectionTask {
        void run(BillingResult billingResult);
    }

    /**
     * Integer form of the type mapping: 2 gives the subscription type and any other number, such
     * as 1, gives in-app.
     */
    public static String convertProductType(int type) {
        return (type == 2) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
    }

    /**
     * Removes every null and every empty id from both lists by looping until none remain, changing
     * the caller's lists in place. It then hands both lists to GetProduckTask, which skips a null
     * or empty list and reports one merged map. It also replaces the stored activity.
     */
    public void getProductInfo(Activity activity, List<String> inappItemIds, List<String> subsItemIds, GetProductsCallback getProductsCallback) {
        this.activity = activity;
        try {
            LogUtil.print("getProductItemsInfo >> inappItemIds: \n" + new JSONArray(inappItemIds).toString(4));
            LogUtil.print("getProductItemsInfo >> subsItemIds: \n" + new JSONArray(subsItemIds).toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (inappItemIds != null) {
            while (inappItemIds.contains(null)) {
                inappItemIds.remove(null);
            }
            while (inappItemIds.contains("")) {
                inappItemIds.remove("");
            }
        }
        if (subsItemIds != null) {
            while (subsItemIds.contains(null)) {
                subsItemIds.remove(null);
            }
            while (subsItemIds.contains("")) {
                subsItemIds.remove("");
            }
        }
        startServiceConnection(new GetProduckTask(activity, inappItemIds, subsItemIds, getProductsCallback));
    }

    @Override
    public String getPlatform() {
        return "Google";
    }

    @Override
    public int getPlatformCode() {
        return 1;
    }
}
