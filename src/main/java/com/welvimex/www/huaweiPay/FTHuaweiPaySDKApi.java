/*
 * Adapts the shared payment API to the Huawei in-app purchase client by delegating to a single
 * HuaweiSDK object held by the instance. init must run first: pay and the queries check
 * initialisation and report failure through their callbacks otherwise, and they return without any
 * callback when that callback is null. Payment and verification results are relayed to the caller
 * on the UI thread. Product queries turn Huawei ProductInfo entries into PayProduct maps keyed by
 * product ID, and owned-purchase queries feed either a server lookup of subscription orders or a
 * consume call.
 */
package com.welvimex.www.huaweiPay;

import android.app.Activity;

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
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FTHuaweiPaySDKApi extends AFtPaySDKApi {
    private static FTHuaweiPaySDKApi instance;
    /**
     * getPaySDK exposes this same object to the base class, so both work on one HuaweiSDK state.
     */
    private HuaweiSDK huaweiSDK = new HuaweiSDK();

    public static FTHuaweiPaySDKApi getInstance() {
        if (instance == null) {
            instance = new FTHuaweiPaySDKApi();
        }
        return instance;
    }

    private FTHuaweiPaySDKApi() {
    }

    @Override
    public void init(Activity activity) {
        huaweiSDK.init(activity);
    }

    @Override
    protected AFtPaySDK getPaySDK() {
        return huaweiSDK;
    }

    @Override
    public void pay(final Activity activity, final String itemId, final String itemType, final int usdBasePrice, final String extData, final PaymentCallback payCallback) {

        LogUtil.print("pay: ");

        // Without a callback there is nowhere to report anything, so the call is dropped silently.
        if (payCallback == null) {
            return;
        }

        if (activity == null) {
            LogUtil.print("WELVIMEX pay param activity is null.");
            // A missing activity and a missing init are both reported through onPayInitError, with
            // the item ID and extData, rather than by throwing.
            onPayInitError(PaymentStatusCode.INIT_ERROR, "param activity is null", itemId, extData, payCallback);
            return;
        }

        if (!huaweiSDK.isInit()) {
            LogUtil.print("WELVIMEX not init.");

            LogUtil.sendMessageReceiver("pay: 必须先进行初始化");

            onPayInitError(PaymentStatusCode.INIT_ERROR, "WELVIMEX not init.", itemId, extData, payCallback);

            return;
        }

        LogUtil.sendMessageReceiver("开始支付：\n商品ID：" + itemId + "\n商品类型：" + itemType + "\ncallBackInfo：" + extData);

        logPurchaseMsg(itemId, "purchase start");

        // The Huawei purchase flow is started on the activity's UI thread, and each result below
        // is again posted to the UI thread before payCallback sees it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                huaweiSDK.pay(activity, itemId, itemType, usdBasePrice, extData, new IabCallBack() {
                    @Override
                    public void onPaymentResult(final PaymentResult paymentResult) {
                        // A null result is dropped without notifying the caller.
                        if (paymentResult == null) return;
                        // Logging failures are caught so they cannot stop the result from being
                        // delivered.
                        try {
                            logPurchaseMsg(itemId, "PaymentResult: " + paymentResult.toJSONObject().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (payCallback != null) {
                                    payCallback.onPaymentResult(paymentResult);
                                }
                            }
                        });

                        // For any status other than "1", the same result is also passed straight
                        // to onOrderVerifyResult, so the caller receives both callbacks for one
                        // object; with status "1", only a later onOrderVerifyResult call from
                        // HuaweiSDK produces the second callback.
                        if (!"1".equalsIgnoreCase(paymentResult.status)) {
                            onOrderVerifyResult(paymentResult);
                        }
                    }

                    @Override
                    public void onOrderVerifyResult(final PaymentResult paymentResult) {
                        if (paymentResult == null) return;
                        try {
                            logPurchaseMsg(itemId, "VerifyResult: " + paymentResult.toJSONObject().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // secondCheck is applied to the result before the caller is handed it,
                        // whether the verify call came from HuaweiSDK or from onPaymentResult
                        // above.
                        paymentResult.secondCheck();

                        activity.runOnUiThread(new Runnable() {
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

    @Override
    public void getProductItemsInfo(Activity activity, List<String> consumables, List<String> subscriptions, final GetProductsCallback productCallback) {
        if (productCallback == null) {
            return;
        }

        if (!huaweiSDK.isInit()) {
            LogUtil.print("WELVIMEX not init.");
            productCallback.onFailed();
            return;
        }

        // Null and empty IDs are removed in place, so the caller's own lists change; each remove
        // takes out one occurrence, which is why the loops repeat until none remain.
        if (consumables != null) {
            while (consumables.contains(null)) {
                consumables.remove(null);
            }
            while (consumables.contains("")) {
                consumables.remove("");
            }
        }
        if (subscriptions != null) {
            while (subscriptions.contains(null)) {
                subscriptions.remove(null);
            }
            while (subscriptions.contains("")) {
                subscriptions.remove("");
            }
        }

        // 两次查询都返回后再回调
        IObtainProductListener listener = new IObtainProductListener() {
            // count starts at 2, one for each obtainProductInfo call, and products from both
            // queries collect in payProductMap. Whichever response arrives second decides the
            // outcome: a success then reports every product collected, even if the other query
            // failed, while a failure then reports onFailed and drops what was collected. If a
            // query never answers, the caller is never called back.
            private int count = 2;
            private Map<String, PayProduct> payProductMap = new HashMap<>();

            @Override
            public void onObtain(List<ProductInfo> productsInfo) {
                for (ProductInfo productInfo : productsInfo) {
                    PayProduct product = new PayProduct();

                    product.setProductId(productInfo.getProductId());
                    // Micro-units are divided by one million, so 1990000 becomes "1.99".
                    product.setPrice(String.valueOf(productInfo.getMicrosPrice() / 1000000.0f));
                    product.setCurrency(productInfo.getCurrency());

                    product.setDesc(productInfo.getProductDesc());
                    product.setTitle(productInfo.getProductName());
                    // The currency symbol field receives the getPrice() text rather than
                    // getCurrency().
                    product.setCurrencySymbol(productInfo.getPrice());

                    // A product ID returned by both queries keeps whichever entry was put last.
                    payProductMap.put(product.getProductId(), product);
                }

                if (--count == 0) {
                    productCallback.onProductsInfo(payProductMap);
                }
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                if (--count == 0) {
                    productCallback.onFailed();
                }
            }
        };

        // Both queries start back to back; the shared counter in the listener, not the call order,
        // decides when the caller hears back.
        huaweiSDK.obtainProductInfo(consumables, IapClient.PriceType.IN_APP_CONSUMABLE, listener);
        huaweiSDK.obtainProductInfo(subscriptions, IapClient.PriceType.IN_APP_SUBSCRIPTION, listener);
    }

    @Override
    public void getProductItems(Activity activity, List<String> itemIds, final String itemType, final GetProductsCallback productCallback) {
        if (productCallback == null) {
            return;
        }

        if (!huaweiSDK.isInit()) {
            LogUtil.print("WELVIMEX not init.");
            productCallback.onFailed();
            return;
        }

        // itemType must be a decimal integer string, and anything else throws
        // NumberFormatException here before any query starts. Unlike getProductItemsInfo, a single
        // query answers the caller directly and itemIds are passed on unfiltered.
        huaweiSDK.obtainProductInfo(itemIds, HuaweiSDK.convertProductType(Integer.parseInt(itemType)), new IObtainProductListener() {
            @Override
            public void onObtain(List<ProductInfo> productsInfo) {
                Map<String, PayProduct> payProductMap = new HashMap<>();

                for (ProductInfo productInfo : productsInfo) {
                    PayProduct product = new PayProduct();

                    product.setProductId(productInfo.getProductId());
                    product.setPrice(String.valueOf(productInfo.getMicrosPrice() / 1000000.0f));
                    product.setCurrency(productInfo.getCurrency());

                    product.setDesc(productInfo.getProductDesc());
                    product.setTitle(productInfo.getProductName());
                    product.setCurrencySymbol(productInfo.getPrice());

                    payProductMap.put(product.getProductId(), product);
                }

                productCallback.onProductsInfo(payProductMap);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                productCallback.onFailed();
            }
        });
    }

    @Override
    public void getSubsOrdersInAccount(Activity activity, final UnityGetSubsOrdersCallback getSubOrdersCallback) {
        if (getSubOrdersCallback == null) {
            return;
        }

        // "-999" marks a missing init and "-998" a failed purchase query, so the caller can tell
        // the two apart.
        if (!isInit()) {
            LogUtil.print("WELVIMEX not init.");
            getSubOrdersCallback.onFailed("-999");
            return;
        }

        huaweiSDK.obtainOwnedPurchases(IapClient.PriceType.IN_APP_SUBSCRIPTION, new IObtainOwnedPurchasesListener() {
            @Override
            public void onObtain(List<String> inAppPurchaseDatas) {

                List<String> orderIds = new ArrayList<>();
                // Each entry is a purchase data string; one that fails to parse is logged and
                // skipped, so the server lookup still gets the subscription IDs of the rest,
                // possibly an empty list.
                for (String inAppPurchaseData : inAppPurchaseDatas) {
                    try {
                        InAppPurchaseData data = new InAppPurchaseData(inAppPurchaseData);
                        orderIds.add(data.getSubscriptionId());
                    } catch (Exception e) {
                        LogUtil.i(huaweiSDK.getTAG(), "getSubsOrdersInAccount inAppPurchaseData " + inAppPurchaseData);
                        LogUtil.i(huaweiSDK.getTAG(), "getSubsOrdersInAccount exception " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // The callback is handed on, so the final success or failure comes from the server
                // request, which is tagged with this SDK's platform code.
                FTPHttpAgency.getInstance().getSubsOrdersByOrderIds(orderIds, String.valueOf(getPlatformCode()), getSubOrdersCallback);
            }

            @Override
            public void onFailed(int retCode, String retMsg) {
                getSubOrdersCallback.onFailed("-998");
            }
        });
    }

    /**
     * Consumes an owned purchase whose product ID matches, looking only among purchases of the
     * type derived from priceType; the outcome is only logged and nothing is reported to the
     * caller. priceType goes through Integer.parseInt, so a non-numeric value throws before the
     * query starts.
     */
    public void consumeProduct(final String productId, final String priceType) {
        if (!isInit()) {
            LogUtil.print("WELVIMEX not init.");
            return;
        }

        int hwPriceType = HuaweiSDK.convertProductType(Integer.parseInt(priceType));

        huaweiSDK.obtainOwnedPurchases(hwPriceType, new IObtainOwnedPurchasesListener() {
            @Override
            public void onObtain(List<String> inAppPurchaseDatas) {
                String token = null;
                // The loop stops at the first match, so at most one purchase token is consumed per
                // call; an entry that fails to parse, or whose product ID is null, throws inside
                // the try and is skipped.
                for (String inAppPurchaseData : inAppPurchaseDatas) {
                    try {
                        InAppPurchaseData data = new InAppPurchaseData(inAppPurchaseData);
                        if (data.getProductId().equals(productId)) {
                            token = data.getPurchaseToken();
                            break;
                        }
                    } catch (Exception e) {
                        LogUtil.i(huaweiSDK.getTAG(), "consumeProduct obtainOwnedPurchases inAppPurchaseData " + inAppPurchaseData);
                        LogUtil.i(huaweiSDK.getTAG(), "consumeProduct obtainOwnedPurchases exception " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                if (token != null) {
                    huaweiSDK.consumeOwnedPurchase(token, new IConsumeOwnedPurchaseListener() {
                        @Override
                        public void onConsume(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                            consumeOwnedPurchaseResult.getConsumePurchaseData();
                            LogUtil.i(huaweiSDK.getTAG(), "consumeProduct success");
                        }

                        @Override
                        public void onFailed(int retCode, String retMsg) {
                            LogUtil.i(huaweiSDK.getTAG(), "consumeProduct fail " + retCode + " " + retMsg);
                        }
                    });
                } else {
                    // If no owned purchase matches the product ID, nothing is consumed.
                    LogUtil.i(huaweiSDK.getTAG(), "consumeProduct fail, not found " + productId);
                }
            }

            @Override
            public void onFailed(int retCode, String retMsg) {
                LogUtil.i(huaweiSDK.getTAG(), "consumeProduct obtainOwnedPurchases fail " + retCode + " " + retMsg);
            }
        });
    }
}
