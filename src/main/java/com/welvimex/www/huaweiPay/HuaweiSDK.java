/*
 * Connects Huawei HMS in-app purchases to the AFtPaySDK payment flow. init creates the IapClient,
 * registers for activity results and starts an asynchronous environment check; the tri-state
 * isEnvReady field it sets gates the purchase and query methods below, and a required Huawei login
 * is resolved through a login activity. buyProduct first inspects owned consumables, then reads
 * the product price and registers the order, while startPayFlow opens Huawei's pay activity with a
 * developer payload of "pOrderId,extInfo". The pay result returns through onActivityResult, where
 * the payload order id and the signature are checked before the order status is written to the
 * database. Paid purchases found outside a live flow are stored through saveMissPurchase, and
 * thirdPartyOrderFulfillment consumes a given purchase token.
 */
package com.welvimex.www.huaweiPay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.welvimex.www.WELVIMEX;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.IActivityCallbackListener;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;
import com.jalmenex.www.utils.LogUtil;
import com.welvimex.www.utils.ThirdTrackUtil;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing IActivityCallbackListener lets this class receive the results of the login and pay
 * activities it starts through HMS status resolutions.
 */
public class HuaweiSDK extends AFtPaySDK implements IActivityCallbackListener {

    /**
     * Log tag used by every LogUtil call here and returned by getTAG.
     */
    private static String TAG = "FTHuaweiPay";

    private IapClient iapClient;

    /**
     * Tri-state: null until the first environment check answers, then true or false; every IAP
     * query and purchase method refuses to run unless it is true.
     */
    private Boolean isEnvReady = null;
    /**
     * Set when the environment check reports that the Huawei account is not logged in, cleared
     * once the login activity returns success.
     */
    private boolean isAccountWaitLogin = false;


    /**
     * Order matters: the base class must accept the activity first, and the listener is registered
     * before the environment check so that a login resolution started by that check can be
     * delivered to onActivityResult.
     */
    @Override
    public boolean init(Activity activity) {
        if (!super.init(activity)) {
            return false;
        }
        iapClient = Iap.getIapClient(activity);
        WELVIMEX.addActivityCallbackListener(this);
        // Asynchronous; init returns true before the answer arrives, and the outcome is reported
        // later through callBackInitResult.
        isEnvReady(activity);
        return true;
    }

    @Override
    public boolean isSdkValid() {
        boolean result = true;
        try {
            Class.forName(Iap.class.getName());
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * 内购类型转换
     */
    public static int convertProductType(String type) {
        // Numeric strings go through the int overload, so "3" gives the non-consumable type; a
        // non-numeric "subs" gives subscription, and any other text falls through to consumable.
        try {
            int iType = Integer.parseInt(type);
            return convertProductType(iType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (type.equals("subs")) {
                //续订
                return IapClient.PriceType.IN_APP_SUBSCRIPTION;
            }
        }
        // 默认消耗型
        return IapClient.PriceType.IN_APP_CONSUMABLE;
    }

    /**
     * Request codes that let onActivityResult tell the login resolution apart from the pay
     * activity; both flows are started by this class.
     */
    private static int ActivityRequestCode_EnvReady = 6666;
    private static int ActivityRequestCode_Purchase = 6667;

    /**
     * On success the flag is set, pending consumables are scanned and init is reported as
     * successful. On failure the Huawei status code picks the branch: 60050 tries a login
     * resolution, 60054 and other codes report failure, and a non-IAP exception is reported as HMS
     * Core not installed.
     */
    public void isEnvReady(Activity activity) {
        iapClient.isEnvReady()
                .addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                    @Override
                    public void onSuccess(IsEnvReadyResult result) {
                        // The flag is set before dealMissOrders because that method, and
                        // obtainOwnedPurchases under it, return early unless isEnvReady is true.
                        isEnvReady = true;
                        LogUtil.i(TAG, "huawei isEnvReady true ");
                        dealMissOrders();
                        callBackInitResult(true, "");

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException)e;
                            Status status = apiException.getStatus();
                            int returnCode = status.getStatusCode();
                            // 60050：华为帐号未登录
                            if (returnCode == 60050) {
                                // Lets a later buyProduct rerun this check while the login is
                                // still pending.
                                isAccountWaitLogin = true;
                                if (status.hasResolution()) {
                                    try {
                                        // Opens the HMS login screen; its result arrives in
                                        // onActivityResult with ActivityRequestCode_EnvReady, and
                                        // until then isEnvReady keeps its previous value, null on
                                        // a first run.
                                        status.startResolutionForResult(activity, ActivityRequestCode_EnvReady);
                                    } catch (IntentSender.SendIntentException exp) {
                                        isEnvReady = false;
                                        LogUtil.i(TAG, "huawei isEnvReady false, start login SendIntentException: " + exp.getMessage());
                                    }catch (Exception exp) {
                                        isEnvReady = false;
                                        LogUtil.i(TAG, "huawei isEnvReady false, start login exception: " + exp.getMessage());
                                    }
                                    // Init is reported as successful while the login is still
                                    // pending, and also when starting the login threw; purchases
                                    // are then refused by the isEnvReady checks until a check
                                    // succeeds.
                                    callBackInitResult(true, "");
                                } else {
                                    isEnvReady = false;
                                    callBackInitResult(false, getClass().getName()+" is not logged in");
                                }

                            } else if (returnCode == 60054) {
                                //The current country/region does not support HUAWEI IAP.
                                isEnvReady = false;
                                LogUtil.i(TAG, "huawei isEnvReady false, not supported area");
                                callBackInitResult(false, getClass().getName()+" is not supported area");
                            } else {
                                isEnvReady = false;
                                callBackInitResult(false, getClass().getName()+" env not ready " + returnCode);
                            }
                        }else {
                            // Any exception that is not an IapApiException is reported as HMS Core
                            // not installed, whatever its actual cause.
                            isEnvReady = false;
                            LogUtil.i(TAG, "huawei isEnvReady false exception: " + e.getMessage());
                            callBackInitResult(false, getClass().getName()+" is Not Installed HMS Core（APK）");
                        }
                    }
                });
    }

    /**
     * Dispatches on requestCode; results for any other code are ignored here.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityRequestCode_EnvReady) {
            //处理isEnvReady启动登录hmsCore的回调
            LogUtil.i(TAG, "huawei isEnvReady resolution result " + requestCode );
            // With no data, no init callback is sent and isAccountWaitLogin stays true, so the
            // next buyProduct starts the environment check again.
            if (data == null) {
                return;
            }
            // Zero means the login succeeded; any other code reports init failure with an empty
            // message and leaves isEnvReady unchanged.
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (returnCode == 0) {
                callBackInitResult(true, "");
                // Clearing the flag stops buyProduct from rerunning the environment check;
                // isEnvReady is set before dealMissOrders for the same reason as in the success
                // listener.
                isAccountWaitLogin = false;
                isEnvReady = true;
                String carrierId = IapClientHelper.parseCarrierIdFromIntent(data);
                dealMissOrders();
            }else{
                callBackInitResult(false, "");
            }
        } else if (requestCode == ActivityRequestCode_Purchase) {
            //处理下单流程的回调
            LogUtil.i(TAG, "huawei pay activity finish");
            if (data == null) {
                LogUtil.i(TAG, "huawei pay onActivityResult data is null");
                onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "activity result data is null");
                return;
            }
            // The purchase JSON is parsed before the return code is examined, so the Huawei order
            // id and token are copied into orderInfo and paymentResult whatever the outcome, and a
            // cancelled result is saved with them as well.
            PurchaseResultInfo purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data);
            LogUtil.i(TAG, "huawei pay purchaseResultInfo.getReturnCode() " + purchaseResultInfo.getReturnCode());
            InAppPurchaseData inAppPurchaseDataBean = null;
            String inAppPurchaseDataStr = purchaseResultInfo.getInAppPurchaseData();
            String payload = "";
            try {
                inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseDataStr);
                String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
                String orderID = inAppPurchaseDataBean.getOrderID();
                String subscriptionId = inAppPurchaseDataBean.getSubscriptionId();
                int kind = inAppPurchaseDataBean.getKind();
                payload = inAppPurchaseDataBean.getDeveloperPayload();
                paymentResult.googlePurchaseToken = purchaseToken;
                // Example: a subscription purchase stores its subscriptionId as the client order
                // id, while a consumable stores its orderID, matching the choice made in
                // saveMissPurchase.
                if (kind == InAppPurchaseData.Kind.SUBSCRIPTION) {
                    // 订阅类
                    orderInfo.setC_order_id(subscriptionId);
                    paymentResult.orderID = subscriptionId;
                } else {
                    // 消耗型和非消耗型订阅，是orderID
                    orderInfo.setC_order_id(orderID);
                    paymentResult.orderID = orderID;
                }
                orderInfo.setC_token(purchaseToken);
                orderInfo.setC_original_json(inAppPurchaseDataStr);
                LogUtil.i(TAG, "huawei pay result orderId " + orderID + " | subscriptionId " + subscriptionId);
            } catch (Exception e) {
                LogUtil.i(TAG, "huawei pay result json exception " + e.getMessage());
                e.printStackTrace();
            }

            // Return codes handled: 0 paid, 60000 cancelled, -1 failed, 60051 already owned; any
            // other code is treated as a failure with the code in the message.
            switch (purchaseResultInfo.getReturnCode()) {
                // 支付成功
                case 0:
                    // If the purchase JSON could not be parsed, payload is still "" here, so the
                    // order id read back is "" as well, and there is no purchase to keep.
                    String[] payloadArray = parsePayload(payload);
                    String pOrderIdFromServerOrder = payloadArray[0];
                    String extInfoFromServerOrder = payloadArray[1];
                    // A payload whose order id differs from the order in progress belongs to
                    // another order; for example, the current order "P1" with payload "P0,x" takes
                    // this branch. That purchase is then stored through saveMissPurchase so it is
                    // not lost, and the current flow fails.
                    if (!pOrderIdFromServerOrder.equals(orderInfo.getP_order_id())) {
                        if (inAppPurchaseDataBean != null) {
                            saveMissPurchase(inAppPurchaseDataBean, inAppPurchaseDataStr);
                        }
                        onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "order not match");
                    } else {
                        // The signature check runs only when the order ids match; a purchase
                        // that fails it is saved as failed ("2"), as GooglePaySDK does.
                        if (verifyPurchase(purchaseResultInfo)) {
                            // Status "1" is set on both orderInfo and paymentResult, and the
                            // inherited no-argument verifyPurchase() is called before payCallback
                            // receives the result.
                            orderInfo.setStatus("1");
                            paymentResult.status = "1";
                            verifyPurchase();
                            payCallback.onPaymentResult(paymentResult);
                        } else {
                            orderInfo.setStatus("2");
                            onPayFailed(PaymentStatusCode.ORDER_VERIFY_SIGNATURE_ERROR, "Purchase signature error");
                        }
                    }
                    break;
                // 用户取消
                case 60000:
                    orderInfo.setStatus("9");
                    onPayCanceled(PaymentStatusCode.PAYMENT_CANCEL, "user cancel");
                    break;
                // 支付失败
                case -1:
                    orderInfo.setStatus("2");
                    onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "Purchase state error ：" + purchaseResultInfo.getReturnCode());
                    // After a failed payment the owned consumables are scanned again, so any
                    // purchase that was in fact paid gets recorded.
                    dealMissOrders();
                    break;
                // 商品已拥有
                case 60051:
                    orderInfo.setStatus("2");
                    // 60051 means the product is already owned and unconsumed; the rescan that
                    // follows records that purchase if it is in the PURCHASED state.
                    onPayResult("2", PaymentStatusCode.PAYMENT_FAILED, "Purchase state error ：" + purchaseResultInfo.getReturnCode());
                    dealMissOrders();
                    break;
                default:
                    orderInfo.setStatus("2");
                    onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "Purchase state error ：" + purchaseResultInfo.getReturnCode());
                    break;
            }
            // Runs after every branch of the switch, so the status set there ("1", "2" or "9") is
            // persisted and the pay_result event is tracked even for cancellations and failures.
            orderInfo.save2db();
            updateStatusByDb();
            ThirdTrackUtil.trackSuccessful("pay_result", paymentResult);
        }
    }

    /**
     * Checks the signature of the raw purchase JSON against the public key from FTPConfig; the
     * result decides between status "1" and "2" in onActivityResult.
     */
    private boolean verifyPurchase(PurchaseResultInfo purchaseResultInfo) {
        String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
        String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
        String signAlgorithm = purchaseResultInfo.getSignatureAlgorithm();

        String publicKey = FTPConfig.getInstance(WELVIMEX.appContext).getFTP().getGooglePublicKey();
        //使用支付公钥对inAppPurchaseData参数和inAppDataSignature参数的验签结果来判断签名合法性，校验签名。
        if (TextUtils.isEmpty(signAlgorithm)) {
            // With no algorithm reported, the three-argument Security.doCheck overload is used;
            // otherwise the algorithm name is passed on as the fourth argument.
            return Security.doCheck(inAppPurchaseData, inAppDataSignature, publicKey);
        } else {
            return Security.doCheck(inAppPurchaseData, inAppDataSignature, publicKey, signAlgorithm);
        }
    }

    /**
     * Guards on the environment, lists owned purchases of the same price type, clears or reports
     * any that would block this purchase, then continues in buyProductProcess.
     */
    @Override
    protected void buyProduct(final String productId, int productType) {
        if (isAccountWaitLogin) {
            // This check is asynchronous, so the isEnvReady test just below still sees the value
            // from before its answer arrives.
            isEnvReady(activity);
        }
        if (isEnvReady == null) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "not sure env ready");
            return;
        } else if (!isEnvReady) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "env not ready");
            return;
        }
        // Example: productType 4 maps to IN_APP_SUBSCRIPTION, so only owned subscriptions are
        // inspected before buying.
        final int type = convertProductType(productType);
        obtainOwnedPurchases(type, new IObtainOwnedPurchasesListener() {
            @Override
            public void onObtain(List<String> datas) {
                // The loop ends after the first entry handled without an exception, and entries
                // that throw are skipped. buyProductProcess runs after the loop, or once a consume
                // started here has answered.
                for (String purchaseData : datas) {
                    try {
                        InAppPurchaseData unPayPurchaseData = new InAppPurchaseData(purchaseData);
                        FtOrder dbOrder = FTPDBUtil.getInstance().selectOrderByCToken(unPayPurchaseData.getPurchaseToken());
                        // When an unconsumed purchase of another product has a stored order, that
                        // order is reported as a success instead of starting a new purchase.
                        if (dbOrder != null && !unPayPurchaseData.getProductId().equals(orderInfo.getProduct_id())) {
                            // 有未消耗的其他商品，停止本次购买
                            paymentResult.status = "1";
                            paymentResult.productID = dbOrder.getProduct_id();
                            paymentResult.userID = dbOrder.getUser_id();
                            paymentResult.ext = dbOrder.getPayload();
                            paymentResult.id = dbOrder.getP_order_id();
                            paymentResult.orderID = dbOrder.getC_order_id();
                            paymentResult.googlePurchaseToken = dbOrder.getC_token();
                            onPayResult("1", PaymentStatusCode.PAYMENT_SUCCESS, "There are unconsumed items");
                            verifyPurchase();
                            return;
                        }
                        if (dbOrder == null) {
                            // 不是通过SDK创建的订单，直接消耗，防止交易阻断
                            consumeOwnedPurchase(unPayPurchaseData.getPurchaseToken(), new IConsumeOwnedPurchaseListener() {
                                @Override
                                public void onConsume(ConsumeOwnedPurchaseResult result) {
                                    result.getConsumePurchaseData();
                                    LogUtil.i(TAG, "dealMissOrders consume success");
                                    buyProductProcess(productId, type);
                                }

                                @Override
                                public void onFailed(int code, String message) {
                                    LogUtil.i(TAG, "dealMissOrders consume fail " + code + " " + message);
                                    buyProductProcess(productId, type);
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        LogUtil.i(TAG, "buyProduct obtain owned purchase exception " + e.getMessage());
                        e.printStackTrace();
                        continue;
                    }
                    // Reached when the stored order is for the same product as the current order,
                    // so that case continues to buyProductProcess rather than stopping the
                    // purchase.
                    break;
                }
                buyProductProcess(productId, type);
            }

            @Override
            public void onFailed(int code, String message) {
                // A failed listing aborts the purchase with INVENTORY_FAILED; no product query or
                // order registration follows.
                onPayFailed(PaymentStatusCode.INVENTORY_FAILED, "obtainOwnedPurchases fail " + code + " " + message);
            }
        });
    }

    /**
     * 获取商品信息并注册订单
     */
    private void buyProductProcess(final String productId, int type) {
        // Only one id is requested, so only the first returned ProductInfo is used; its price and
        // currency are written to both orderInfo and paymentResult before the order is registered.
        obtainProductInfo(productId, type, new IObtainProductListener() {
            @Override
            public void onObtain(List<ProductInfo> products) {
                if (products != null && !products.isEmpty()) {
                    ProductInfo product = products.get(0);
                    // Micros price divided by 10000 gives hundredths of the currency unit: a price
                    // of 6.99 arrives as 6990000 and is stored as 699.
                    int price = (int) (product.getMicrosPrice() / 10000);
                    String currencyCode = product.getCurrency();
                    orderInfo.setCurrency_code(currencyCode);
                    orderInfo.setPrice(price);

                    paymentResult.price = price;
                    paymentResult.currency = currencyCode;
                    // orderRegist is inherited; a false return ends this purchase with
                    // CLIENT_REQUEST_ERROR.
                    if (!orderRegist()) {
                        onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "order register not execute");
                    }
                } else {
                    onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "obtainProductInfo fail, not found product");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                onPayFailed(PaymentStatusCode.INVENTORY_FAILED, "obtainProductInfo fail " + code + " " + message);
            }
        });
    }

    @Override
    protected void startPayFlow(final Activity activity, final String productID, int productType, final String extInfo) {
        // The generic productType is mapped to a Huawei price type the same way as in buyProduct,
        // so both calls query the same type.
        createPurchaseIntent(activity, productID, convertProductType(productType), extInfo);
    }


    /**
     * 华为 消耗掉未完成订单
     */
    @Override
    protected void thirdPartyOrderFulfillment(final String purchaseToken) {
        //消耗当前订单
        consumeOwnedPurchase(purchaseToken, new IConsumeOwnedPurchaseListener() {
            @Override
            public void onConsume(ConsumeOwnedPurchaseResult result) {
            }

            @Override
            public void onFailed(int errCode, String err) {
                LogUtil.i(TAG, "thirdPartyOrderFulfillment consumePurchase is failed : " + errCode + " | " + err);
            }
        });
    }

    /***************
     * 以下是华为内购日常方法
     *******************************************************************************************************************/

    /**
     * 查询已购买的消耗型商品，将已支付的订单保存为遗漏订单
     */
    private void dealMissOrders() {
        // Runs only when the SDK is valid and the environment is known to be ready; it looks at
        // consumables only, not non-consumables or subscriptions.
        if (isValid && isEnvReady != null && isEnvReady) {
            obtainOwnedPurchases(IapClient.PriceType.IN_APP_CONSUMABLE, new IObtainOwnedPurchasesListener() {
                @Override
                public void onObtain(List<String> purchaseDatas) {
                    for (String purchaseData : purchaseDatas) {
                        try {

                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(purchaseData);
                            // Only purchases in the PURCHASED state are stored; an entry whose
                            // JSON fails to parse is logged and the loop moves on to the next one.
                            if (inAppPurchaseDataBean.getPurchaseState() == InAppPurchaseData.PurchaseState.PURCHASED) {
                                saveMissPurchase(inAppPurchaseDataBean, purchaseData);
                            }
                            inAppPurchaseDataBean.getKind();
                        } catch (Exception e) {
                            LogUtil.i(TAG, "dealMissOrders consume exception " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    LogUtil.i(TAG, "dealMissOrders obtain owned purchase fail " + code + " " + message);
                }
            });
        }
    }

    /**
     * Splits the developer payload built in createPurchaseIntent. Examples: "P123,lvl1" gives
     * ["P123","lvl1"], "P123" gives ["P123",""], and an empty or null payload gives ["",""]. With
     * more than one comma the whole split is returned, and callers read only the first two
     * entries.
     */
    private String[] parsePayload(String payload) {
        if (!TextUtils.isEmpty(payload)) {
            String[] array = payload.split(",");
            if (array != null) {
                if (array.length > 1) {
                    return array;
                } else {
                    return new String[]{array[0], ""};
                }
            }
        }
        return new String[]{"", ""};
    }

    /**
     * Rebuilds an order from a purchase that was not closed through onActivityResult: the order id
     * and extra info come from the payload, and the client order id is the subscriptionId or the
     * orderID depending on the kind.
     */
    private void saveMissPurchase(final InAppPurchaseData inAppPurchaseDataBean, String purchaseData) {
        String payload = inAppPurchaseDataBean.getDeveloperPayload();
        String[] payloadArray = parsePayload(payload);
        String pOrderId = payloadArray[0];
        String extInfo = payloadArray[1];
        String cOrderId = "";
        if (inAppPurchaseDataBean.getKind() == InAppPurchaseData.Kind.SUBSCRIPTION) {
            //订阅类商品
            cOrderId = inAppPurchaseDataBean.getSubscriptionId();
        } else {
            // 消耗型和非消耗型订阅，是orderID
            cOrderId = inAppPurchaseDataBean.getOrderID();
        }

        // saveMissOrder is inherited; the callback fills the fields it receives with a base price
        // of 0, the purchase's own price and currency, the payload extra info and a type mapped
        // back from the Huawei kind.
        saveMissOrder(pOrderId,
                inAppPurchaseDataBean.getProductId(),
                cOrderId,
                purchaseData,
                inAppPurchaseDataBean.getPurchaseToken(), new IMakeMissOrder() {
                    @Override
                    public FtOrder makeOrder(FtOrder order) {
                        order.setBase_price(0);
                        order.setPrice((int) inAppPurchaseDataBean.getPrice());
                        order.setCurrency_code(inAppPurchaseDataBean.getCurrency());
                        order.setPayload(extInfo);
                        order.setType(String.valueOf(convertToProductType(inAppPurchaseDataBean.getKind())));
                        return order;
                    }
                });
    }

    /**
     * 查询商品信息
     *
     * @param productId 商品编码
     * @param type      类型（消耗型/非消耗型//订阅型）（0/1/2）
     * @param obtain    回调
     */
    public void obtainProductInfo(String productId, int type, final IObtainProductListener obtain) {
        // Wraps the single id in a new mutable list, because the list overload removes entries
        // from the list it is given.
        List<String> list = new ArrayList<>();
        list.add(productId);
        obtainProductInfo(list, type, obtain);
    }

    /**
     * 查询商品信息
     *
     * @param productIds SKU id
     */
    public void obtainProductInfo(final List<String> productIds, int type, final IObtainProductListener listener) {
        // Failure codes here are 2 for an invalid SDK, 3 for an unknown environment, 4 for an
        // unready environment or a null list and 5 for an empty list; later failures pass the
        // Huawei status code, or 1 for other exceptions.
        if (!isValid) {
            listener.onFailed(2, "HSM Core SDK not valid");
            return;
        }
        if (isEnvReady == null) {
            listener.onFailed(3, "env not sure ready");
            return;
        } else if (!isEnvReady) {
            listener.onFailed(4, "env not ready");
            return;
        }
        if (productIds==null) {
            listener.onFailed(4, "product list null");
            return;
        }
        // remove(Object) drops only the first null and the first empty string, and it changes the
        // caller's list.
        productIds.remove(null);
        productIds.remove("");
        if (productIds.isEmpty()) {
            listener.onFailed(5, "product list empty");
            return;
        }

        ProductInfoReq productInfoReq = new ProductInfoReq();
        // priceType: IapClient.PriceType.IN_APP_CONSUMABLE / IapClient.PriceType.IN_APP_NONCONSUMABLE / IapClient.PriceType.IN_APP_SUBSCRIPTION
        productInfoReq.setPriceType(type);
        productInfoReq.setProductIds(productIds);
        iapClient.obtainProductInfo(productInfoReq)
                .addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {

                        // The product list is passed on as received; buyProductProcess treats null
                        // or empty as product not found.
                        listener.onObtain(result.getProductInfoList());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException)e;
                            int returnCode = apiException.getStatusCode();
                            listener.onFailed(returnCode, apiException.getStatus().getStatusMessage());
                        } else {
                            listener.onFailed(1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * 创建订单
     *
     * @param activity   上下文
     * @param productId  商品编码
     * @param type       商品类型
     * @param extInfo    拓展字段
     */
    public void createPurchaseIntent(final Activity activity, final String productId, int type, final String extInfo) {
        // Same guards as buyProduct, repeated because this is reached through startPayFlow rather
        // than directly after those checks.
        if (!isValid) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "HMS Core SDK not valid");
            return;
        }
        if (isEnvReady == null) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "not sure env ready");
            return;
        } else if (!isEnvReady) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "env not ready");
            return;
        }

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        // priceType: IapClient.PriceType.IN_APP_CONSUMABLE(消耗品) / IapClient.PriceType.IN_APP_NONCONSUMABLE(非消耗品) / IapClient.PriceType.IN_APP_SUBSCRIPTION
        req.setPriceType(type);
        // The payload carries the local order id and the extra info, for example "P123,lvl1";
        // onActivityResult and saveMissPurchase read them back with parsePayload to match
        // purchases to orders.
        req.setDeveloperPayload(String.format("%s,%s", orderInfo.getP_order_id(), extInfo));

        iapClient.createPurchaseIntent(req)
                .addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        // The pay screen opens only through the status resolution; its result
                        // reaches onActivityResult with ActivityRequestCode_Purchase. When there
                        // is no resolution, nothing is reported from this method.
                        if (result.getStatus().hasResolution()) {
                            try {
                                Status status = result.getStatus();
                                status.startResolutionForResult(activity, ActivityRequestCode_Purchase);
                            } catch (IntentSender.SendIntentException exp) {
                                onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "huawei pay start SendIntentException :" + exp.getMessage());
                            } catch (Exception exp) {
                                onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "huawei pay start exception :" + exp.getMessage());
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException)e;
                            Status status = apiException.getStatus();
                            int returnCode = apiException.getStatusCode();
                            onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "huawei pay IapApiException " + returnCode + " " + status.getStatusMessage());
                        } else {
                            onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "huawei pay exception " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 消耗已购商品
     */
    public void consumeOwnedPurchase(final String purchaseToken, final IConsumeOwnedPurchaseListener listener) {
        // Unlike the query methods, this one runs no validity or environment check before calling
        // the client.
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        // 需要传入消耗型商品的购买令牌
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
        iapClient.consumeOwnedPurchase(consumeOwnedPurchaseReq)
                .addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                    @Override
                    public void onSuccess(ConsumeOwnedPurchaseResult result) {
                        listener.onConsume(result);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException)e;
                            Status status = apiException.getStatus();
                            int returnCode = apiException.getStatusCode();
                            listener.onFailed(returnCode, status.getStatusMessage());
                        } else {
                            listener.onFailed(1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Returns the raw purchase JSON strings of one result; failure codes follow the same scheme as
     * obtainProductInfo.
     */
    public void obtainOwnedPurchases(int type, final IObtainOwnedPurchasesListener listener) {
        if (!isValid) {
            listener.onFailed(2, "HSM Core SDK not valid");
            return;
        }
        if (isEnvReady == null) {
            listener.onFailed(3, "env not sure ready");
            return;
        } else if (!isEnvReady) {
            listener.onFailed(4, "env not ready");
            return;
        }

        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // priceType: 0：消耗型商品，1：非消耗型商品，2：订阅型商品
        ownedPurchasesReq.setPriceType(type);
        iapClient.obtainOwnedPurchases(ownedPurchasesReq)
                .addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        try {
                            // Builds a JSON snapshot of the result only for logging, inside its
                            // own try so a logging error cannot stop the listener call below;
                            // continuationToken is logged here and is not used to fetch more
                            // pages.
                            JSONObject object = new JSONObject();
                            object.put("returnCode", result.getReturnCode());
                            object.put("errMsg", result.getErrMsg());
                            object.put("itemList", new JSONArray(result.getItemList()));
                            object.put("inAppPurchaseDataList", new JSONArray(result.getInAppPurchaseDataList()));
                            object.put("inAppSignature", new JSONArray(result.getPlacedInappSignatureList()));
                            object.put("signatureAlgorithm", result.getSignatureAlgorithm());
                            object.put("continuationToken", result.getContinuationToken());
                            object.put("placedInappPurchaseDataList", new JSONArray(result.getPlacedInappPurchaseDataList()));
                            object.put("placedInappSignatureList", new JSONArray(result.getPlacedInappSignatureList()));
                            LogUtil.i(TAG, "obtainOwnedPurchases " + object.toString());
                        } catch (Exception e) {
                            LogUtil.i(TAG, "obtainOwnedPurchases result exp " + e.getMessage());
                            e.printStackTrace();
                        }

                        // A null data list is reported as failure code 1, while an empty list
                        // reaches onObtain, whose loops then do nothing.
                        if (result != null && result.getInAppPurchaseDataList() != null) {
                            listener.onObtain(result.getInAppPurchaseDataList());
                        } else {
                            listener.onFailed(1, "obtainOwnedPurchases no data");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException)e;
                            Status status = apiException.getStatus();
                            int returnCode = apiException.getStatusCode();
                            listener.onFailed(returnCode, status.getStatusMessage());
                        } else {
                            listener.onFailed(1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Same guards and error codes as obtainOwnedPurchases, but it calls the purchase-record API
     * and logs no snapshot of the result.
     */
    public void obtainOwnedPurchaseRecord(int type, final IObtainOwnedPurchasesListener listener) {
        if (!isValid) {
            listener.onFailed(2, "HSM Core SDK not valid");
            return;
        }
        if (isEnvReady == null) {
            listener.onFailed(3, "env not sure ready");
            return;
        } else if (!isEnvReady) {
            listener.onFailed(4, "env not ready");
            return;
        }
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // priceType: 0：消耗型，1：非消耗型，2：订阅型
        ownedPurchasesReq.setPriceType(type);
        // 调用obtainOwnedPurchaseRecord接口获取当前用户已购的非消耗型商品和有效的订阅型商品的信息。
        iapClient.obtainOwnedPurchaseRecord(ownedPurchasesReq).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // 获取同步成功。 Sync succeeded.
                // 获取用户已购的非消耗型商品和有效的订阅型商品的信息。
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    listener.onObtain(result.getInAppPurchaseDataList());
                } else {
                    listener.onFailed(1, "obtainOwnedPurchaseRecord no data");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 获取用户已购的非消耗型商品和有效的订阅型商品异常。 Sync failed.
                // 处理异常。 Handle the error.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    int returnCode = apiException.getStatusCode();
                    listener.onFailed(returnCode, apiException.getStatus().getStatusMessage());
                } else {
                    listener.onFailed(1, e.getMessage());
                }
            }
        });
    }

    /*************** V2 SDK********************************************************/

    /**
     * 内购类型转换
     */
    public static int convertProductType(int type) {
        // Maps the platform's product type to a Huawei price type: 2 and 4 give subscription, 3
        // gives non-consumable, and every other value, including 0 and 1, gives consumable.
        switch (type) {
            case 2:
            case 4:
                //续订
                return IapClient.PriceType.IN_APP_SUBSCRIPTION;
            case 3:
                return IapClient.PriceType.IN_APP_NONCONSUMABLE;
        }
        // 默认消耗型
        return IapClient.PriceType.IN_APP_CONSUMABLE;
    }

    public static int convertToProductType(final int huaweiType) {
        // Maps a Huawei kind back to the platform's product type: 0 to 1, 1 to 3, 2 to 4, anything
        // else to 2. Example round trip: type 3 becomes non-consumable (1) and maps back to 3.
        switch (huaweiType) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 4;
            default:
                return 2;
        }
    }

    @Override
    public String getPlatform() {
        return "Huawei";
    }

    @Override
    public int getPlatformCode() {
        // Numeric platform id for Huawei, paired with the "Huawei" name returned by getPlatform.
        return 2;
    }
}
