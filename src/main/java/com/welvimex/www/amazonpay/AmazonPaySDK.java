/*
 * Connects the shared payment flow of AFtPaySDK to the Amazon in-app purchasing service, whose
 * answers all come back through the PurchasingListener callbacks here. A purchase runs in stages:
 * buyProduct asks for product data, onProductDataResponse hands it to orderRegisterTask, which
 * turns the display price into cents and registers the order, startPayFlow launches the Amazon
 * purchase, and onPurchaseResponse records the receipt, reports the result and clears the purchase
 * state. The static in-progress flag, orderInfo and paymentResult are shared by these stages, so
 * each failure path calls endPurchase. A separate reset mode pages through the full purchase
 * history to collect subscription order ids for a server lookup, while the normal update pass
 * marks receipts fulfilled when no stored order holds a server order id.
 */
package com.welvimex.www.amazonpay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.ListVerifyCallback;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;
import com.jalmenex.www.utils.LogUtil;
import com.ftcomm.www.utils.MD5Util;
import com.welvimex.www.utils.ThirdTrackUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registered in init both as the purchasing listener and as an application-wide lifecycle
 * callback, so one instance receives every Amazon response and the lifecycle events of every
 * activity.
 */
public class AmazonPaySDK extends AFtPaySDK implements PurchasingListener, Application.ActivityLifecycleCallbacks {

    /**
     * This indicates whether another call is in progress.
     * 当前支付流程没有完全结束时会为true
     */
    private static boolean inPrecess = false;
    private static String TAG = "AmazonPay";
    /**
     * Set by startPayFlow just before the Amazon purchase is launched; until then the purchase is
     * still in its product-query and order-registration stage. onActivityStopped reads it and
     * endPurchase clears it.
     */
    private boolean isrealPay = false;
    /**
     * True while a subscription lookup started by getSubsOrdersInAccount pages through the full
     * purchase history; onPurchaseUpdatesResponse then collects order ids instead of fulfilling
     * receipts, and passes the flag on to each follow-up page request.
     */
    private boolean reset = false;
    /**
     * Single slot for the pending product query: a new getProductInfo call replaces an earlier one
     * not yet answered, and onProductDataResponse clears it after one delivery, so each callback
     * hears at most once.
     */
    private GetProductsCallback mGetProductsCallback;
    /**
     * Filled by onUserDataResponse on success; stays as it was when the user data request fails.
     */
    private UserIapData userIapData;
    private UnityGetSubsOrdersCallback mGetSubOrdersCallback;
    /**
     * MD5 hashes of the receipt ids of non-canceled subscription receipts, gathered across pages
     * during a lookup; set to null once handed to the server query.
     */
    private List<String> orderIds;

    public AmazonPaySDK() {

    }

    @Override
    public boolean init(Activity activity) {
        // The base class decides readiness first; on false nothing is registered with Amazon.
        if (!super.init(activity)) {
            return false;
        }
        // Registered before the requests that follow so that their responses reach this instance;
        // the application context is used rather than the activity itself.
        PurchasingService.registerListener(activity.getApplication()
                .getApplicationContext(), this);
        PurchasingService.getUserData();
        LogUtil.sendMessageReceiver("初始化成功.");
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        // Start-up update pass in normal mode: receipts with no stored server order id get marked
        // fulfilled in onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates(false);
        callBackInitResult(true, "");
        return true;
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    private void startPurchase() {
        inPrecess = true;
    }

    /**
     * 开始真正的支付流程。区别需要订单创建订单的预消耗流程
     */
    private void startRealPay() {
        isrealPay = true;
    }

    public boolean inPurchasing() {
        return inPrecess;
    }


    /**
     * Clears every piece of per-purchase state, so afterwards buyProduct accepts a new purchase
     * and code reading orderInfo or paymentResult sees null. The failure overrides and the end of
     * onPurchaseResponse all go through here.
     */
    private void endPurchase() {
        orderInfo = null;
        paymentResult = null;
        inPrecess = false;
        isrealPay = false;
    }

    /*************************  拉起支付 *********************************/
    @Override
    protected void buyProduct(String productId, int productType) {
        if (inPurchasing()) {
            LogUtil.i(TAG, "Already in precess");
            onPayFailed(PaymentStatusCode.INAPP_INPROGRESS_ERROR, "An order already exists that is being processed.");
            return;
        }
        // A missing activity or callback returns silently, before the in-progress flag is set, so
        // no state is left behind.
        if (activity == null || payCallback == null) {
            return;
        }
        startPurchase();
        // The SKU comes from orderInfo, which the base class must already have set, not from the
        // productId argument. The answer arrives in onProductDataResponse, which continues the
        // purchase through orderRegisterTask because the in-progress flag is now set.
        Set<String> productSkus = new HashSet<>();
        productSkus.add(orderInfo.getProduct_id());
        productSkus.remove(null);
        productSkus.remove("");
        PurchasingService.getProductData(productSkus);
    }

    @Override
    protected void startPayFlow(Activity activity, String productId, int productType, String payload) {
        // Marks the real-pay stage before launching, so onActivityStopped can release the
        // in-progress flag once the Amazon purchase screen covers the app; the result arrives in
        // onPurchaseResponse.
        startRealPay();
        PurchasingService.purchase(productId);
    }

    @Override
    protected void thirdPartyOrderFulfillment(String tokenOrData) {
        // The token is an Amazon receipt id; FULFILLED tells Amazon the purchased item was
        // delivered.
        PurchasingService.notifyFulfillment(tokenOrData, FulfillmentResult.FULFILLED);
    }

    /*************************  返回回调 *********************************/
    public void onProductDataResponse(ProductDataResponse responseData) {
        // Every returned SKU becomes a PayProduct keyed by its SKU; unavailable SKUs are only
        // logged and left out of the map.
        final Map<String, PayProduct> productInfoMap = new HashMap<String, PayProduct>();
        final ProductDataResponse.RequestStatus status = responseData.getRequestStatus();
        LogUtil.d(TAG, "产品详情: RequestStatus (" + status + ")");
        switch (status) {
            case SUCCESSFUL:
                for (final String unavailableSku : responseData.getUnavailableSkus()) {
                    LogUtil.d(TAG, "不可用SKU：" + unavailableSku);
                }
                final Map<String, Product> productData = responseData.getProductData();
                for (final String key : productData.keySet()) {
                    final Product product = productData.get(key);
                    LogUtil.d(TAG, String.format("产品：%s\n 类型：%s\n SKU：%s\n 价格：%s\n 描述：%s\n",
                            product.getTitle(),
                            product.getProductType(),
                            product.getSku(),
                            product.getPrice(),
                            product.getDescription()));
                    final PayProduct info = new PayProduct();
                    info.setProductId(product.getSku());
                    info.setPrice(product.getPrice());
                    info.setDesc(product.getDescription());
                    info.setTitle(product.getTitle());
                    productInfoMap.put(info.getProductId(), info);
                }
                if (mGetProductsCallback != null) {
                    mGetProductsCallback.onProductsInfo(productInfoMap);
                    mGetProductsCallback = null;
                }
                // Display queries and purchase queries share this callback, so a pending display
                // callback also receives the products of a purchase query, and a running purchase
                // goes on to pricing and registration.
                if (inPurchasing()) {
                    orderRegisterTask(productData, true);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                LogUtil.d(TAG, "onProductDataResponse: failed, should retry request");
                if (mGetProductsCallback != null) {
                    mGetProductsCallback.onFailed();
                    mGetProductsCallback = null;
                }
                // A failed query still reaches orderRegisterTask, which reports INVENTORY_FAILED
                // and so ends the purchase.
                if (inPurchasing()) {
                    orderRegisterTask(null, false);
                }
                break;
        }
        updateStatusByDb();
    }

    /**
     * Prices the order from the matching Amazon product and registers it through the base class.
     * Missing orderInfo or paymentResult only clears state without reporting; a failed query, an
     * empty product map, a missing SKU, a price with no digits or a false orderRegist each report
     * a failure, which also ends the purchase.
     */
    private void orderRegisterTask(Map<String, Product> productData, boolean inventoryRequestStatus) {
        if (orderInfo == null || paymentResult == null) {
            endPurchase();
            return;
        }
        if (!inventoryRequestStatus) {
            onPayFailed(PaymentStatusCode.INVENTORY_FAILED, "ProductDataRequestStatus: FAILED");
            return;
        }
        if (productData == null || productData.size() == 0) {
            onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "Query inventory failed.");
            return;
        }
        Product product = null;
        // Compares each SKU with the order's product id, so orderInfo.getProduct_id() must not be
        // null here.
        for (final String key : productData.keySet()) {
            Product temp = productData.get(key);
            String sku = temp.getSku();
            LogUtil.print("sku >> " + sku);
            if (orderInfo.getProduct_id().equals(sku)) {
                product = temp;
            }
        }
        if (product == null) {
            LogUtil.i(TAG, "Amazon sku not found. Payment cancelled.");
            onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "Amazon sku not found. Payment cancelled.");
            return;
        }
        String price = product.getPrice();
        // Keeps only digits and the decimal point from the display price, so "$1.99" becomes
        // "1.99". A comma followed by one or two last digits is a decimal comma, so "1.234,99 €"
        // becomes "1234.99"; other commas group thousands and are dropped. A price with no digits
        // or dots ends up empty and is rejected below.
        price = price.replaceAll("\\.(?=.*,\\d{1,2}\\D*$)", "").replaceAll(",(?=\\d{1,2}\\D*$)", ".").replaceAll("[^0-9\\.]", "");
        if (TextUtils.isEmpty(price)) {
            LogUtil.i(TAG, "Amazon price is null. Payment cancelled.");
            onPayFailed(PaymentStatusCode.PRE_ORDER_EXCEPTION, "Amazon price is null. Payment cancelled.");
            return;
        }
        // Converts to cents with exact decimal math: "1.99" times 100.0 gives 199.00, and intValue
        // yields 199; any fraction of a cent is dropped.
        int centerPrice = new BigDecimal(price).multiply(new BigDecimal(Float.toString(100))).intValue();
        String currency_code = product.getPrice();

        // The currency code is whatever uppercase ASCII letters the display price holds: "USD
        // 1.99" gives "USD", while "$1.99" gives an empty code.
        currency_code = currency_code.replaceAll("[^A-Z]", "");
        orderInfo.setPrice(centerPrice);
        orderInfo.setCurrency_code(currency_code);
        paymentResult.price = centerPrice;
        paymentResult.currency = currency_code;
        // A false return from the base class's orderRegist means the request was not sent, so the
        // purchase fails here.
        if (!orderRegist()) {
            onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "order register not execute");
        }
    }


    /**
     * The receipt id serves as the token, and its MD5 becomes the client order id, the same hash
     * getSubsOrdersFrom sends for subscriptions. The order is saved and the caller notified before
     * verifyPurchase starts.
     */
    public void handleReceipt(Receipt receipt, UserData userData) {
        paymentResult.setGooglePurchaseToken(receipt.getReceiptId());
        paymentResult.orderID = MD5Util.toMD5(receipt.getReceiptId());
        orderInfo.setC_order_id(paymentResult.orderID);
        orderInfo.setC_original_json(receipt.toJSON().toString());
        orderInfo.setC_token(receipt.getReceiptId());
        orderInfo.save2db();
        payCallback.onPaymentResult(paymentResult);
        //back to app callback check the order status immediately
        verifyPurchase();
    }

    /**
     * This is the callback for when a purchase is completed. PurchaseResponse#getRequestStatus()
     * will return success if a purchase has been complete, or failed if otherwise.
     */
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        String requestId = purchaseResponse.getRequestId().toString();
        String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();


        LogUtil.d(TAG, "确定购买状态: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");
        // orderInfo and paymentResult must still hold the values set for the current purchase;
        // they stay set through the switch, and endPurchase clears them only afterwards.
        orderInfo.setAmazonUserId(userId);

        // The status is written to both the result and the stored order: "1" for success, "2" for
        // already purchased, not supported or invalid SKU, and "9" for Amazon's FAILED, which is
        // reported as a cancel. Only success goes through handleReceipt; every other case saves
        // and notifies directly.
        switch (status) {
            case SUCCESSFUL:
                paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_SUCCESS + "");
                paymentResult.setErrorDesc("Amazon  Purchase successful.");
                paymentResult.status = "1";
                paymentResult.setAmazonUserId(userId);
                orderInfo.setStatus("1");
                handleReceipt(purchaseResponse.getReceipt(), purchaseResponse.getUserData());
                break;
            case ALREADY_PURCHASED:
                LogUtil.d(TAG, "onPurchaseResponse: already purchased.");
                paymentResult.status = "2";
                paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
                paymentResult.setErrorDesc("Amazon Purchase state error ：" + status + " already purchased.");
                orderInfo.setStatus("2");
                orderInfo.save2db();
                payCallback.onPaymentResult(paymentResult);
                break;
            case FAILED:
                LogUtil.d(TAG, "onPurchaseResponse: failed");
                paymentResult.status = "9";
                paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_CANCEL + "");
                paymentResult.setErrorDesc("Amazon  Purchase state error ：" + status + " user cancel!");
                orderInfo.setStatus("9");
                orderInfo.save2db();
                payCallback.onPaymentResult(paymentResult);
                break;
            case NOT_SUPPORTED:
                paymentResult.status = "2";
                paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
                paymentResult.setErrorDesc("Amazon Purchase fail:" + status + " Indicates this call is not supported.");
                orderInfo.setStatus("2");
                orderInfo.save2db();
                payCallback.onPaymentResult(paymentResult);
                break;
            case INVALID_SKU:
                LogUtil.d(TAG, "onPurchaseResponse: invalid SKU!");
                paymentResult.status = "2";
                paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
                paymentResult.setErrorDesc("Amazon  Purchase state error ：" + status + " invalid SKU!");
                orderInfo.setStatus("2");
                orderInfo.save2db();
                payCallback.onPaymentResult(paymentResult);
                break;
        }
        // Tracked for every status, before endPurchase clears paymentResult.
        ThirdTrackUtil.trackSuccessful("pay_result", paymentResult);
        endPurchase();
        updateStatusByDb();
        // Each purchase is followed by a normal update pass, which fulfills receipts whose stored
        // order has no server order id.
        PurchasingService.getPurchaseUpdates(false);
    }


    /**
     * Starts a subscription lookup: with reset set, the request asks for the full purchase
     * history, and onPurchaseUpdatesResponse gathers ids page by page until hasMore is false, then
     * calls getSubsOrdersFrom.
     */
    public void getSubsOrdersInAccount(UnityGetSubsOrdersCallback callback) {
        reset = true;
        orderIds = new ArrayList<>();
        mGetSubOrdersCallback = callback;
        PurchasingService.getPurchaseUpdates(reset);
    }

    /**
     * Copies the gathered ids before clearing the lookup state, so the server query keeps its own
     * list; the platform code 3 is sent as the string "3".
     */
    private void getSubsOrdersFrom() {
        List<String> ids = new ArrayList<>();
        ids.addAll(orderIds);
        reset = false;
        orderIds = null;
        FTPHttpAgency.getInstance().getSubsOrdersByOrderIds(ids, String.valueOf(getPlatformCode()), mGetSubOrdersCallback);
    }

    /**
     * 获取最新的订阅订单状态
     */
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        LogUtil.d(TAG, "订单状态"
                + ": requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
                + ") userId (" + response.getUserData().getUserId() + ")"
        );
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                for (final Receipt receipt : response.getReceipts()) {
                    // Canceled receipts are skipped in both modes.
                    if (!receipt.isCanceled()) {
                        if (reset) {
                            if (ProductType.SUBSCRIPTION == receipt.getProductType()) {
                                if (orderIds == null) {
                                    orderIds = new ArrayList<>();
                                }
                                // Hashed the same way handleReceipt builds client order ids, so
                                // these match the stored orders.
                                orderIds.add(MD5Util.toMD5(receipt.getReceiptId()));
                            }
                        } else {
                            // Outside a lookup, a receipt whose stored order is missing or has no
                            // server order id is marked fulfilled at once; receipts with a server
                            // order id are left alone here.
                            FtOrder dbOrder = FTPDBUtil.getInstance().selectOrderByCToken(receipt.getReceiptId());
                            String order_id = dbOrder == null ? null : dbOrder.getP_order_id();
                            if (TextUtils.isEmpty(order_id)) {
                                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            }
                        }
                    }
                }
                // Paging keeps the current mode, so a lookup collects every page before the server
                // query runs.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(reset);
                } else {
                    if (reset) {
                        getSubsOrdersFrom();
                    }
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                LogUtil.d(TAG, "onProductDataResponse: failed, should retry request");
                // A failed full-history query ends the subscription lookup it was made for.
                if (reset) {
                    // orderIds keeps what was gathered; the next getSubsOrdersInAccount replaces
                    // it with a new list.
                    reset = false;
                    mGetSubOrdersCallback.onFailed("-998");
                }
                break;
        }
    }

    /**
     * Sends the in-app and subscription SKUs in one request; duplicates, null and empty ids are
     * dropped, but an empty set is still sent, unlike the overload below.
     */
    public void getProductInfo(List<String> inappItemIds, List<String> subsItemIds, GetProductsCallback productsInfoCallback) {
        try {
            // The JSON dumps only feed the log; a JSONException is printed and the query still
            // goes ahead.
            LogUtil.print("getProductItemsInfo >> inappItemIds: \n" + new JSONArray(inappItemIds).toString(4));
            LogUtil.print("getProductItemsInfo >> subsItemIds: \n" + new JSONArray(subsItemIds).toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Set<String> productSkus = new HashSet<>();
        productSkus.addAll(inappItemIds);
        productSkus.addAll(subsItemIds);
        productSkus.remove(null);
        productSkus.remove("");
        mGetProductsCallback = productsInfoCallback;

        PurchasingService.getProductData(productSkus);
    }

    /**
     * Also replaces the stored activity. An empty SKU set fails at once, before the pending
     * callback slot is touched.
     */
    public void getProductInfo(Activity activity, List<String> inApps, GetProductsCallback productsInfoCallback) {
        this.activity = activity;
        try {
            LogUtil.print("getProductItemsInfo >> inappItemIds: \n" + new JSONArray(inApps).toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Set<String> productSkus = new HashSet<>();
        productSkus.addAll(inApps);
        productSkus.remove(null);
        productSkus.remove("");
        if (productSkus.isEmpty()) {
            productsInfoCallback.onFailed();
            return;
        }
        mGetProductsCallback = productsInfoCallback;
        PurchasingService.getProductData(productSkus);
    }


    /**
     * Callback for PurchasingService.getUserData(); keeps the current
     * Amazon appstore user id and marketplace on success.
     */
    public void onUserDataResponse(UserDataResponse response) {
        LogUtil.d(TAG, "用户数据: requestId ("
                + response.getRequestId()
                + ") userIdRequestStatus: "
                + response.getRequestStatus() + ")");
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                LogUtil.d(TAG, "onUserDataResponse: get user id ("
                        + response.getUserData().getUserId() + ", marketplace ("
                        + response.getUserData().getMarketplace() + ") ");
                userIapData = new UserIapData(
                        response.getUserData().getUserId(),
                        response.getUserData().getMarketplace());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                LogUtil.d(TAG, "onUserDataResponse failed, status code is " + status);
                break;
        }
    }


    /**
     * Any Throwable, such as the Amazon class missing at runtime, makes this report false instead
     * of crashing.
     */
    @Override
    public boolean isSdkValid() {
        try {
            Class.forName(PurchasingService.class.getName());
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each failure override below hands off to the base class first and then runs endPurchase, so
     * the in-progress flag is released and the next buyProduct is accepted.
     */
    @Override
    protected void onVerifyFailed(int errorCode, String errorDesc) {
        super.onVerifyFailed(errorCode, errorDesc);
        endPurchase();
    }

    @Override
    protected void onVerifyFailed(PaymentResult paymentResult) {
        super.onVerifyFailed(paymentResult);
        endPurchase();
    }

    @Override
    protected void verifyFailed(ArrayList<PaymentResult> orders, String orderId, String errorMsg, ListVerifyCallback callback) {
        super.verifyFailed(orders, orderId, errorMsg, callback);
        endPurchase();
    }

    @Override
    protected void onPayFailed(int errorCode, String errorDesc) {
        super.onPayFailed(errorCode, errorDesc);
        endPurchase();
    }

    @Override
    protected void onPayFailed(String errorCode, String errorDesc) {
        super.onPayFailed(errorCode, errorDesc);
        endPurchase();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogUtil.print(TAG + " onActivityCreated=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.print(TAG + " onActivityStarted=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.print(TAG + " onActivityResumed=" + activity.getLocalClassName());
        // Every return to any activity re-runs the base class's status update from the database.
        updateStatusByDb();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.print(TAG + "onActivityPaused=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Once startPayFlow has run, stopping any activity clears the in-progress flag. This lets
        // a new purchase start after the Amazon purchase screen has taken over; the order and its
        // result stay for the purchase response.
        if (isrealPay) {
            inPrecess = false;
        }
        LogUtil.print(TAG + " onActivityStopped=" + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogUtil.print(TAG + " onActivitySaveInstanceState=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void revokePurchase(final Receipt receipt, final UserData userData) {
    }

    @Override
    public String getPlatform() {
        return "Amazon";
    }

    /**
     * The same code getSubsOrdersFrom sends to the server.
     */
    @Override
    public int getPlatformCode() {
        return 3;
    }

}
