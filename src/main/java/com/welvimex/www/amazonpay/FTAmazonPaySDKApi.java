/*
 * Runs in-app purchases and product queries through one AmazonPaySDK instance, which getPaySDK
 * hands to the shared AFtPaySDKApi logic. Callers reach it through a lazily created singleton and
 * must call init before anything else, because each public call first checks isInit, and isInit
 * asks the wrapped amazonPaySDK. Each request is forwarded to amazonPaySDK with an inner callback.
 * That callback logs the outcome and then re-posts it onto the caller's UI thread through
 * activity.runOnUiThread before the caller's own callback runs.
 */
package com.welvimex.www.amazonpay;

import android.app.Activity;
import android.content.Context;

import com.welvimex.www.api.AFtPaySDKApi;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.IabCallBack;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.PayProduct;
import com.jalmenex.www.utils.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * Store-specific subclass whose only own state is the amazonPaySDK it creates; init, status checks
 * and reissue all act on that one object through getPaySDK.
 */
public class FTAmazonPaySDKApi extends AFtPaySDKApi {

    /**
     * Created once in the private constructor and never replaced, so every call on the singleton
     * shares the same purchase state, including the in-purchase flag checked by pay.
     */
    private AmazonPaySDK amazonPaySDK;

    /**
     * Set from the activity's application context each time pay gets past its precondition checks.
     */
    public static Context appContext;

    public static Activity mActivity;

    public static String USER_ID;

    private static FTAmazonPaySDKApi mWelviMexApiInstance;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FTAmazonPaySDKApi getInstance() {
        if (mWelviMexApiInstance == null) {
            mWelviMexApiInstance = new FTAmazonPaySDKApi();
        }
        return mWelviMexApiInstance;
    }

    private FTAmazonPaySDKApi() {
        amazonPaySDK = new AmazonPaySDK();
    }

    @Override
    protected AFtPaySDK getPaySDK() {
        return amazonPaySDK;
    }

    public void init(Activity activity){
        amazonPaySDK.init(activity);
    }

    /**
     * Checks run in a fixed order: a null payCallback returns silently, while a null activity, a
     * missing init or a purchase already in progress each report a failed result through
     * onPayInitError. Otherwise the purchase starts on the UI thread.
     */
    @Override
    public void pay(final Activity activity, final String itemId, final String finalItemType,final int basePrice, final String extData, final PaymentCallback payCallback) {
        LogUtil.print("pay: ");
        // With no callback there is nowhere to report even an error result, so nothing is logged
        // or started.
        if(payCallback==null){
            return;
        }
        if (activity == null) {
            LogUtil.print("WELVIMEX pay param activity is null.");
            onPayInitError(PaymentStatusCode.INIT_ERROR, "param activity is null", itemId, extData, payCallback);
            return;
        }
        if (!isInit()) {
            LogUtil.print("WELVIMEX not init.");
            LogUtil.sendMessageReceiver("pay: 必须先进行初始化");
            onPayInitError(PaymentStatusCode.INIT_ERROR, "WELVIMEX not init.", itemId, extData, payCallback);
            return;
        }
        // Only reached after the activity is known to be non-null and the SDK is initialised.
        appContext = activity.getApplicationContext();
        // Only one purchase may run at a time; a second request gets INAPP_INPROGRESS_ERROR
        // instead of being queued.
        if (amazonPaySDK.inPurchasing()) {
            onPayInitError(PaymentStatusCode.INAPP_INPROGRESS_ERROR, "An order already exists that is being processed.", itemId, extData,payCallback);
            return;
        }
        LogUtil.sendMessageReceiver("开始支付："
                + "\n商品ID：" + itemId
                + "\n商品类型：" + finalItemType
                + "\ncallBackInfo：" + extData);
        logPurchaseMsg(itemId,"purchase start");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                amazonPaySDK.pay(activity, itemId,finalItemType, basePrice, extData, new IabCallBack() {
                    @Override
                    public void onPaymentResult(final PaymentResult paymentResult) {
                        // A null result is dropped, so the caller gets no callback for it at all.
                        if (paymentResult == null) {
                            return;
                        }
                        // Logging must not break the purchase flow, so a failure to serialise or
                        // log the result is only printed.
                        try {
                            logPurchaseMsg(itemId,"PaymentResult: " + paymentResult.toJSONObject().toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (payCallback != null) {
                                    payCallback.onPaymentResult(paymentResult);
                                }
                            }
                        });
                        // For any status other than "1", the verify step is triggered here at once
                        // with the same result, so the caller still receives both callbacks. A
                        // status of "1" does not trigger it from this spot.
                        if (!"1".equalsIgnoreCase(paymentResult.status)){
                            onOrderVerifyResult(paymentResult);
                        }
                    }

                    @Override
                    public void onOrderVerifyResult(final PaymentResult paymentResult) {
                        if (paymentResult == null) {
                            return;
                        }
                        try {
                            logPurchaseMsg(itemId,"VerifyResult: " + paymentResult.toJSONObject().toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // secondCheck is applied to the result before it is posted, so the caller
                        // sees the object only after that call has run.
                        paymentResult.secondCheck();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (payCallback != null) {
                                    payCallback.onOrderVerifyResult(paymentResult);
                                }
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Unity variant: each PaymentResult is turned into JSON text for the caller. payCallback must
     * not be null, because the wrapper handed on is never null and so passes the early null check
     * in pay.
     */
    public void pay(Activity activity,String itemId, String finalItemType,int basePrice, String extData,final PaymentCallbackForUnity payCallback){
        pay(activity, itemId,finalItemType, basePrice, extData, new PaymentCallback() {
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
     * If the SDK is not initialised, or activity or productCallback is null, it returns without
     * calling the callback at all. Callers therefore cannot tell these cases from a request that
     * is still pending.
     */
    public void getProductItemsInfo(final Activity activity, final List<String> inAppIds, final List<String> subsIds, final GetProductsCallback productCallback){
        if(!isInit()){
            LogUtil.print("WELVIMEX not init.");
            return;
        }
        if (activity == null || productCallback == null) {
            return;
        }
        amazonPaySDK.getProductInfo(inAppIds,subsIds, new GetProductsCallback() {
            @Override
            public void onProductsInfo(final Map<String, PayProduct> products) {
                try {
                    // A null map counts as a failure, so the caller gets onFailed and never a null
                    // products argument.
                    if (products == null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                productCallback.onFailed();
                            }
                        });
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onProductsInfo(products);
                        }
                    });
                } catch (Exception e) {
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
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onFailed();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onFailed();
                        }
                    });
                }

            }
        });

    }

    /**
     * Behaves like getProductItemsInfo, but sends the single productIds list, together with the
     * activity, to the other getProductInfo overload of amazonPaySDK.
     */
    public void getProductItems(final Activity activity, final List<String> productIds, final String productType, final GetProductsCallback productCallback){
        if(!isInit()){
            LogUtil.print("WELVIMEX not init.");
            return;
        }
        if (activity == null || productCallback == null) {
            return;
        }
        amazonPaySDK.getProductInfo(activity,productIds, new GetProductsCallback() {
            @Override
            public void onProductsInfo(final Map<String, PayProduct> products) {
                try {
                    // A null map is turned into onFailed on the UI thread, as in
                    // getProductItemsInfo.
                    if (products == null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                productCallback.onFailed();
                            }
                        });
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onProductsInfo(products);
                        }
                    });
                } catch (Exception e) {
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
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onFailed();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onFailed();
                        }
                    });
                }

            }
        });

    }

    /**
     * Unlike the product queries, the callback is not null-checked here, and the result is not
     * re-posted to the UI thread. If the SDK is not initialised, the callback is never called.
     */
    public void getSubsOrdersInAccount(Activity activity,final UnityGetSubsOrdersCallback callback) { //亚马逊获取商户内的所有订阅项的信息
        if(!isInit()){
            LogUtil.print("WELVIMEX not init.");
            return;
        }
        amazonPaySDK.getSubsOrdersInAccount(callback);
    }

}
