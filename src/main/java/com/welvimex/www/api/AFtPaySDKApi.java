/*
 * Shared base for store-specific payment APIs: a subclass supplies an AFtPaySDK through getPaySDK,
 * and init, the platform queries and order actions here all delegate to it. It adds Unity
 * overloads that turn JSON-string inputs into lists and turn results into JSON strings. It also
 * holds the reissue flow, which rebuilds results from locally stored orders and sends them for
 * verification. WELVIMEX.USER_ID is shared state read by error results, reissue, the subscription
 * check and logging, and it is replaced by updateUserId.
 */
package com.welvimex.www.api;

import android.app.Activity;
import android.text.TextUtils;

import com.ftcomm.www.ftlog.FtServerLog;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.ListVerifyCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.ReissueCallback;
import com.welvimex.www.callbacks.ReissueCallbackForUnity;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.callbacks.UntiyGetProductsCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;
import com.welvimex.www.utils.JSONUtil;
import com.jalmenex.www.utils.LogUtil;
import com.welvimex.www.utils.ThirdTrackUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AFtPaySDKApi implements IFTPSdkApi{
    /**
     * Static, so one reissue at a time across all subclasses; it is set just before verifyOrders
     * and cleared only when verifyOrders reports back.
     */
    private static boolean reissueIsLock;//补单请求锁

    protected boolean isInit() {
        return getPaySDK().isInit();
    }

    protected String getPlatform() {
        return getPaySDK().getPlatform();
    }

    protected int getPlatformCode() {
        return getPaySDK().getPlatformCode();
    }

    public void init(Activity activity) {
        getPaySDK().init(activity);
    }

    /**
     * Every other method here depends on this returning the same initialised SDK object each time.
     */
    protected abstract AFtPaySDK getPaySDK();

    /**
     * Reports an error that happened before any purchase started. One PaymentResult object is
     * reused: it carries status "2" into onPaymentResult and is then changed to "3" for
     * onOrderVerifyResult, so a caller keeping the first reference will see "3". The int code is
     * stored as its decimal string.
     */
    protected void onPayInitError(int errorCode, String errorDesc, String productID, String ext, PaymentCallback callback) {
        PaymentResult result = new PaymentResult();
        result.ext = ext;
        result.productID = productID;
        result.userID = WELVIMEX.USER_ID;
        result.setStatus("2");
        result.errorCode = "" + errorCode;
        result.errorDesc = errorDesc;
        callback.onPaymentResult(result);
        result.status = "3";
        callback.onOrderVerifyResult(result);
    }

    /**
     * The conversion does not check payCallback; a null one fails only when a result arrives.
     */
    public void pay(Activity activity,String itemId, String finalItemType, int basePrice, String extData,final PaymentCallbackForUnity payCallback){
        pay(activity,itemId,finalItemType,basePrice,extData, new PaymentCallback() {
            @Override
            public void onPaymentResult(final PaymentResult paymentResult) {
                payCallback.onPaymentResult(paymentResult.toJSONObject().toString());
            }

            @Override
            public void onOrderVerifyResult(final PaymentResult paymentResult) {
                payCallback.onOrderVerifyResult(paymentResult.toJSONObject().toString());
            }
        });

    }

    /**
     * Both ID arguments are JSON text from Unity, converted into lists by
     * JSONUtil.convertUnityJsonList before the list-based query runs.
     */
    public void getProductItemsInfo(Activity activity, String inAppIds, String subsIds, UntiyGetProductsCallback callback){
        ThirdTrackUtil.trackSuccessful("pay_product_request",null);
        getProductItemsInfo(activity, JSONUtil.convertUnityJsonList(inAppIds), JSONUtil.convertUnityJsonList(subsIds),
                new UnityConvertGetProductsCallback(activity,callback));
    }

    public void getProductItems(Activity activity, String productIds, String productType, UntiyGetProductsCallback callback){
        ThirdTrackUtil.trackSuccessful("pay_product_request",null);
        getProductItems(activity, JSONUtil.convertUnityJsonList(productIds),productType,
                new UnityConvertGetProductsCallback(activity,callback));
    }

    /**
     * Adapts the map-based product callback to Unity's string callback and always delivers on the
     * given activity's UI thread.
     */
    class UnityConvertGetProductsCallback implements GetProductsCallback{
        private UntiyGetProductsCallback productCallback;
        private Activity activity;

        public UnityConvertGetProductsCallback(Activity activity,UntiyGetProductsCallback productCallback) {
            this.activity = activity;
            this.productCallback = productCallback;
        }

        @Override
        public void onProductsInfo(final Map<String, PayProduct> products) {
            try {
                if (products == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onFailed();
                        }
                    });
                    return;
                }
                // Builds {"keys":[...],"values":[...]} as parallel arrays, so index i of keys
                // names the product at index i of values. For example, a map {"a":p1, "":p2}
                // yields keys ["a"] and values [p1's JSON], because entries with an empty key or a
                // null value are skipped.
                JSONObject jsonObject = new JSONObject();
                JSONArray keysArray = new JSONArray();
                JSONArray valuesArray = new JSONArray();
                for (Map.Entry<String, PayProduct> entry : products.entrySet()) {
                    if(TextUtils.isEmpty(entry.getKey())||entry.getValue()==null){
                        continue;
                    }
                    keysArray.put(entry.getKey());
                    valuesArray.put(entry.getValue().getJSONObject());
                }
                jsonObject.put("keys",keysArray);
                jsonObject.put("values",valuesArray);
                LogUtil.print("getProductInfo="+jsonObject.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        productCallback.onProductsInfo(jsonObject.toString());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        productCallback.onFailed();
                    }
                });
            }
        }

        @Override
        public void onFailed() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productCallback.onFailed();
                }
            });
        }
    }

    /**
     * Wraps the reissued results as {"target":[...]} before passing them on, and logs the array
     * after the caller has been notified. A failure to add the array still sends the object, just
     * without "target".
     */
    public void reissuePurchase(Activity activity, final ReissueCallbackForUnity reissueCallback){
        reissuePurchase( activity, new ReissueCallback() {
            @Override
            public void onReissueVerifyResult(final ArrayList<PaymentResult> orders) {
                JSONArray resultArray = JSONUtil.list2JSONArray(orders);
                JSONObject reissueJson=new JSONObject();
                try {
                    reissueJson.put("target",resultArray);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                reissueCallback.onReissueVerifyResult(reissueJson.toString());
                try {
                    logReissueMsg(resultArray.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The tracking event is sent before any check, so it fires even when the call is rejected.
     * Each rejection (not initialised, no activity, reissue already running, empty user id)
     * answers with null on the calling thread.
     */
    public void reissuePurchase(final Activity activity, final ReissueCallback reissueCallback) {//向服务器补发丢失的订单
        ThirdTrackUtil.trackSuccessful("pay_reissue_begin", null);
        if(reissueCallback==null){
            return;
        }
        if (!isInit()) {
            LogUtil.print("WELVIMEX not init.");
            LogUtil.sendMessageReceiver("ReissuePurchase: 必须先进行初始化");
            reissueCallback.onReissueVerifyResult(null);
            return;
        }
        if (activity == null) {
            reissueCallback.onReissueVerifyResult(null);
            return;
        }

        if (reissueIsLock) {
            LogUtil.sendMessageReceiver("ReissuePurchase: 补单进行中，不能重复进行补单");
            reissueCallback.onReissueVerifyResult(null);
            return;
        }
        if (TextUtils.isEmpty(WELVIMEX.USER_ID)) {
            LogUtil.sendMessageReceiver("ReissuePurchase: userId is null");
            reissueCallback.onReissueVerifyResult(null);
            return;
        }
        // Set only after every precondition has passed, so a rejected call never leaves the lock
        // held.
        reissueIsLock = true;

        //从本地数据库中读取出单据
        ArrayList<FtOrder> orders = FTPDBUtil.getInstance().selectOrder();
        final ArrayList<PaymentResult> results = new ArrayList<PaymentResult>();
        for (FtOrder order : orders) {
            // Keeps only orders whose status is "1" or "0" and that have both a client order id
            // and a token. When the platform code is 3, an amazonUserId is also required. For
            // example, a status "2" order is skipped, while a status "0" order with both ids is
            // kept.
            if ((!"1".equalsIgnoreCase(order.getStatus()) && !"0".equalsIgnoreCase(order.getStatus()))
                    || TextUtils.isEmpty(order.getC_order_id())
                    || TextUtils.isEmpty(order.getC_token())
                    || (3==getPlatformCode()&&TextUtils.isEmpty(order.getAmazonUserId())
                    )) {
                continue;
            }
            PaymentResult result = new PaymentResult();
            result.setId(order.getP_order_id());
            result.setExt(order.getPayload());
            result.setProductID(order.getProduct_id());
            result.setPrice(order.getPrice());
            result.setStatus(order.getStatus());
            result.setUserID(order.getUser_id());
            result.setOrderID(order.getC_order_id());
            result.setCurrency(order.getCurrency_code());
            result.setGooglePurchaseToken(order.getC_token());
            // A missing amazonUserId is sent as an empty string rather than null.
            result.setAmazonUserId(order.getAmazonUserId()==null?"":order.getAmazonUserId());
            results.add(result);
        }
        //发送补发订单到服务器
        getPaySDK().verifyOrders(results, new ListVerifyCallback() {
            @Override
            public void onOrderVerifyResult(final ArrayList<PaymentResult> paymentResults) {
                reissueIsLock = false;
                // An empty answer goes to the caller as null and is not posted to the UI thread;
                // only a non-empty list is posted there, and exceptions thrown by the caller are
                // swallowed.
                if (paymentResults == null || paymentResults.isEmpty()) {
                    LogUtil.sendMessageReceiver("ReissuePurchase: 沒有漏单需要验证.");
                    try {
                        logReissueMsg("no order");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    reissueCallback.onReissueVerifyResult(null);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reissueCallback.onReissueVerifyResult(paymentResults);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        }, true);
    }

    /**
     * Failures come back as string codes: "-999" when not initialised, and
     * PaymentStatusCode.ERROR_USERID when no user id is set. Otherwise the server query is sent
     * with the platform code as a string.
     */
    public void getSubsOrders(final Activity activity, final UnityGetSubsOrdersCallback callback) { //服务器获取用户已经订阅的项目信息
        if (callback==null){
            return;
        }
        if (!isInit()) {
            LogUtil.print("WELVIMEX not init.");
            callback.onFailed("-999");
            return;
        }
        if (TextUtils.isEmpty(WELVIMEX.USER_ID)) {
            callback.onFailed(""+PaymentStatusCode.ERROR_USERID);
            return;
        }

        FTPHttpAgency.getInstance().getSubsOrders(String.valueOf(getPlatformCode()), callback);
    }

    /**
     * getSubsOrdersInAccount is not defined in this class, so the subclass's version does the
     * work.
     */
    @Deprecated
    public void getSubsOrdersInGoogleAccount(Activity activity, final UnityGetSubsOrdersCallback callback){ //谷歌，获取用户账号内已经订阅且未过期的项目信息
        getSubsOrdersInAccount(activity,callback);
    }

    /**
     * Log entries are tagged with the current user id plus "-purchase". For example, user "u1",
     * item "gem" and message "purchase start" give the tag "u1-purchase" and the text "gem:
     * purchase start". Errors are swallowed so logging cannot interrupt a purchase.
     */
    public void logPurchaseMsg(String itemId, String msg) {
        try {
            FtServerLog.i(getPlatform(), WELVIMEX.USER_ID + "-purchase", itemId + ": " + msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logReissueMsg(String msg) {
        try {
            FtServerLog.i(getPlatform(), WELVIMEX.USER_ID + "-reissue", msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null or empty id is ignored. The tracking call and the server log both run before the
     * assignment, so they still see the previous user id; the log records the old id in its tag
     * and the new id as its message.
     */
    public void updateUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            ThirdTrackUtil.updateUserId(userId);
            ThirdTrackUtil.track("pay_update_userId", true, "", "", null, WELVIMEX.USER_ID);
            FtServerLog.i(getPlatform(),WELVIMEX.USER_ID + "-update" , userId);
            WELVIMEX.USER_ID = userId;
        }
    }

    /**
     * An empty productId is rejected here, so the SDK's finishProduct is only ever called with a
     * non-empty id.
     */
    public void finishProduct(final String productId, final boolean consume) {
        if (TextUtils.isEmpty(productId)) {
            LogUtil.print("finishProduct error because productId is null");
            return;
        }
        getPaySDK().finishProduct(productId,consume);
    }
}
