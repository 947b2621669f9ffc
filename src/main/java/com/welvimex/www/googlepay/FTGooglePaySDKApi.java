/*
 * Bridges the SDK's payment API to Google Play billing through one shared GooglePaySDK, which
 * getPaySDK also hands to the base class. Each public call first returns silently on a null
 * callback, then reports failure through that callback if isInit() is false or the activity is
 * null. Only after these checks does it delegate to googlePaySDK. Results that come back from
 * googlePaySDK are posted to the caller with activity.runOnUiThread. A purchase runs pay, then
 * googlePaySDK.pay, then onPaymentResult, then onOrderVerifyResult with secondCheck, and finally
 * the caller's onOrderVerifyResult.
 */
package com.welvimex.www.googlepay;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.api.AFtPaySDKApi;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.IabCallBack;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.PayProduct;
import com.jalmenex.www.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Google支付SDK
 */
public class FTGooglePaySDKApi extends AFtPaySDKApi {
    /**
     * Created once in the constructor and used by every call, so pay's in-purchase check sees the
     * state of the same billing object.
     */
    private GooglePaySDK googlePaySDK;
    private static FTGooglePaySDKApi instance;

    private FTGooglePaySDKApi() {
        googlePaySDK = new GooglePaySDK();
    }

    /**
     * Lazily creates the process-wide instance on first use; later calls get the same object and
     * the same GooglePaySDK.
     */
    public static FTGooglePaySDKApi getInstance() {
        if (instance == null) {
            instance = new FTGooglePaySDKApi();
        }
        return instance;
    }

    /**
     * 获取具体支付平台的支付sdk对象
     * @return
     */
    @Override
    protected AFtPaySDK getPaySDK() {
        // The same googlePaySDK that init, pay and the queries below drive.
        return googlePaySDK;
    }

    /**
     * 初始化
     */
    @Override
    public void init(Activity activity) {
        googlePaySDK.init(activity);
    }

    /**
     * 去支付
     * @param activity 上下文
     * @param productId 商品ID
     * @param productType 商品类型
     * @param basePrice 商品美元基础价格
     * @param callBackInfo 透传信息
     * @param payCallback 支付回调
     */
    @Override
    public void pay(final Activity activity, final String productId, String productType, final int basePrice, final String callBackInfo, final PaymentCallback payCallback) {
        LogUtil.print("pay: ");
        // With no payCallback there is nowhere to report a result, so nothing is logged or
        // started.
        if (payCallback == null) {
            return;
        }

        // 验证是否先进行初始化
        if (!isInit()) {
            LogUtil.print("WELVIMEX not init.");
            LogUtil.sendMessageReceiver("pay: 必须先进行初始化");
            // The product ID and pass-through info go back with the error so the caller can match
            // the failure to its request.
            onPayInitError(PaymentStatusCode.INIT_ERROR, "WELVIMEX not init.", productId, callBackInfo, payCallback);
            return;
        }

        if (activity == null) {
            onPayInitError(PaymentStatusCode.INIT_ERROR, "WELVIMEX pay param activity is null.", productId, callBackInfo, payCallback);
            return;
        }
        // 保存上下文
        WELVIMEX.appContext = activity.getApplicationContext();

        // 确认是否可以支付
        if (googlePaySDK.inPurchasing()) {
            // Only one purchase may run at a time. While googlePaySDK reports a purchase in
            // progress, a second pay gets INAPP_INPROGRESS_ERROR instead of starting another
            // billing flow.
            onPayInitError(PaymentStatusCode.INAPP_INPROGRESS_ERROR, "An order already exists that is being processed.", productId, callBackInfo, payCallback);
            return;
        }
        // The caller's productType string is converted once, and the converted value is used both
        // for the billing call and for the log message.
        final String itemType = GooglePaySDK.convertProductType(productType);
        LogUtil.sendMessageReceiver("开始支付：\n商品ID：" + productId + "\n商品类型：" + itemType + "\ncallBackInfo：" + callBackInfo);
        logPurchaseMsg(productId, "purchase start");
        // The billing flow is started on the activity's UI thread. The callbacks below post back
        // through the same activity instead of calling payCallback directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                googlePaySDK.pay(activity, productId, itemType, basePrice, callBackInfo, new IabCallBack() {
                    @Override
                    public void onPaymentResult(final PaymentResult result) {
                        // A null result is dropped, so neither payCallback method is called for
                        // it.
                        if (result == null) {
                            return;
                        }
                        try {
                            // toJSONObject may throw; the catch keeps a logging failure from
                            // stopping delivery of the result.
                            logPurchaseMsg(productId, "PaymentResult: " + result.toJSONObject().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 回调支付结果
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (payCallback != null) {
                                    payCallback.onPaymentResult(result);
                                }
                            }
                        });
                        // 支付失败直接回调二次校验结果
                        if ("1".equalsIgnoreCase(result.status)) {
                            // For status "1" only the payment result is posted here. Any other
                            // status goes straight into onOrderVerifyResult, so the caller still
                            // gets a verify result. For example, status "0" triggers
                            // payCallback.onPaymentResult and then payCallback.onOrderVerifyResult
                            // with the same object after secondCheck.
                            return;
                        } else {
                            onOrderVerifyResult(result);
                        }
                    }

                    @Override
                    public void onOrderVerifyResult(final PaymentResult result) {
                        // A null verify result is dropped in the same way as a null payment
                        // result.
                        if (result == null) {
                            return;
                        }
                        // 处理校验结果
                        try {
                            logPurchaseMsg(productId, "VerifyResult: " + result.toJSONObject().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 处理二次校验结果
                        result.secondCheck();
                        // 返回二次校验结果
                        activity.runOnUiThread(new Runnable() {
                            // Posted only after result.secondCheck() has run, so the caller sees
                            // the object as it stands after that step.
                            @Override
                            public void run() {
                                if (payCallback != null) {
                                    payCallback.onOrderVerifyResult(result);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 拉取应用内商品和订阅商品的信息
     */
    @Override
    public void getProductItemsInfo(final Activity activity, final List<String> inAppIds, final List<String> subsIds, final GetProductsCallback productCallback) {
        // The not-init and null-activity failures call onFailed right away on the caller's thread.
        // Results coming from googlePaySDK are posted to the UI thread instead.
        if (productCallback == null) {
            return;
        }
        if (!isInit()) {
            LogUtil.print("WELVIMEX not init.");
            productCallback.onFailed();
            return;
        }

        if (activity == null) {
            productCallback.onFailed();
            return;
        }

        // In-app and subscription IDs go out in one query. A null map counts as failure, so the
        // caller gets either a non-null map or onFailed.
        googlePaySDK.getProductInfo(activity, inAppIds, subsIds, new GetProductsCallback() {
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
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onProductsInfo(products);
                        }
                    });
                } catch (Exception e) {
                    // If posting the result throws, the caller is still told about the failure
                    // through onFailed.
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
                } catch (Exception e) {
                    // If posting onFailed itself throws, one more post of onFailed is attempted.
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
     * 按商品类型拉取商品信息
     */
    @Override
    public void getProductItems(final Activity activity, List<String> productIds, String productType, final GetProductsCallback productCallback) {
        // Works like getProductItemsInfo but takes one ID list and a product type. Unlike pay, the
        // productType is handed to googlePaySDK without convertProductType.
        if (productCallback == null) {
            return;
        }
        if (!isInit()) {
            LogUtil.print("WELVIMEX not init.");
            productCallback.onFailed();
            return;
        }

        if (activity == null) {
            productCallback.onFailed();
            return;
        }

        // Null-map, exception and failure handling match getProductItemsInfo, and every outcome is
        // posted to the UI thread.
        googlePaySDK.getProductInfo(activity, productIds, productType, new GetProductsCallback() {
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
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onProductsInfo(products);
                        }
                    });
                } catch (Exception e) {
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
        });
    }

    /**
     * 检索账户下所有在Google Play中的订阅，并从服务端拉取对应订单数据
     * 账户下没有订阅时 UnityGetSubsOrdersCallback.onSuccess 返回空字符串
     * @param getSubOrdersCallback 结果回调
     */
    @Override
    public void getSubsOrdersInAccount(Activity activity, final UnityGetSubsOrdersCallback getSubOrdersCallback) {
        // The same callback and init guards apply, but the init failure is reported as "-999". The
        // activity is neither checked nor used here.
        if (getSubOrdersCallback == null) {
            return;
        }
        if (!isInit()) {
            LogUtil.print("WELVIMEX not init.");
            getSubOrdersCallback.onFailed("-999");
            return;
        }

        // 拉取Google账户下订阅列表
        googlePaySDK.querySubsPurchases(new GooglePaySDK.QueryPurchasesCallback() {
            @Override
            public void onResult(List<Purchase> purchases) {
                // With no subscriptions in the account, the caller gets onSuccess("") and the
                // server is not contacted.
                if (purchases == null || purchases.isEmpty()) {
                    getSubOrdersCallback.onSuccess("");
                    return;
                }

                // 订阅列表ID
                List<String> orderIds = new ArrayList<>();
                // Collects each purchase's order ID in list order for the server lookup. The
                // callback is passed on unchanged, so the server's result reaches the caller
                // without the UI-thread posting the product queries use.
                for (Purchase p : purchases) {
                    orderIds.add(p.getOrderId());
                }
                // 获取服务端数据
                FTPHttpAgency.getInstance().getSubsOrdersByOrderIds(orderIds, String.valueOf(getPlatformCode()), getSubOrdersCallback);
            }
        });
    }
}
