/*
 * Runs one payment channel's purchase flow and keeps local order rows in step with the payment
 * server, leaving the channel-specific steps to subclasses. init must succeed first: it stores the
 * activity and asks isSdkValid whether the channel can be used. pay then fills the orderInfo and
 * paymentResult fields and hands off to buyProduct. Subclasses have two protected steps they can
 * call next. orderRegist registers the order on the server and continues in startPayFlow.
 * verifyPurchase sends a paid result to verifyOrders, which updates or deletes rows through
 * FTPDBUtil according to the server's answer. Outcomes return through the IabCallBack stored by
 * pay, and updateStatusByDb uploads finished, failed or cancelled statuses.
 */
package com.welvimex.www.logical;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.FtRetrofit;
import com.ftcomm.www.http.IFtHttpCallBack;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.InitCallbackForUnity;
import com.welvimex.www.callbacks.ListVerifyCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.models.FtOrder;
import com.jalmenex.www.utils.LogUtil;
import com.welvimex.www.utils.ThirdTrackUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * orderInfo, paymentResult and payCallback are replaced by each pay call, and the network
 * callbacks below read these fields when they run, not when their request was sent.
 */
public abstract class AFtPaySDK {

    /**
     * Set only by init from isSdkValid; while it is false, pay stops with INIT_ERROR before any
     * order is built.
     */
    protected boolean isValid;
    /**
     * Becomes true only when init passes the validity check; nothing in this class sets it back to
     * false.
     */
    protected boolean isInit;
    protected FtOrder orderInfo;
    protected PaymentResult paymentResult;
    protected Activity activity;
    /**
     * Stops updateStatusByDb from starting a second sync while one is in flight. It is set before
     * the request and cleared either in the response callback or when there is nothing to send.
     */
    private boolean isUpdatingStatus = false;
    protected IabCallBack payCallback;

    /**
     * Static, so it is shared by every subclass instance; the most recent init call decides the
     * tag used by all of them.
     */
    private static String TAG = "";
    /**
     * Static, so at most one init result is delivered per process across all subclass instances;
     * this class never clears it.
     */
    private static boolean isInitResultReported;
    /**
     * Copied from WELVIMEX on every init, so a callback registered after init only becomes visible
     * at the next init call.
     */
    private static InitCallbackForUnity initCallbackForUnity;


    /**
     * 初始化，实例化的时候必须调用该方法，否则无法使用其他相关功能
     * @param activity
     * @return
     */
    public boolean init(Activity activity) {
        this.activity = activity;
        TAG = getTAG();
        // Only a failed validity check is reported from here; a successful init returns true
        // without calling callBackInitResult.
        isValid = isSdkValid();
        initCallbackForUnity = WELVIMEX.initCallbackForUnity;
        if (!isValid) {
            callBackInitResult(false, this.getClass().getName() + " is valid");
            return false;
        }
        isInit = true;
        return true;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * 调用此方法进入支付流程
     * @param activity
     * @param productID 商品ID
     * @param type 什么类型
     * @param base_price 价格
     * @param payload 扩展参数，可以为null
     * @param callBack 回调
     */
    public void pay(Activity activity, String productID, final String type, final int base_price, String payload, IabCallBack callBack) {
        // The activity and callback are stored before any check so that every failure branch below
        // can reach the caller through onPayResult.
        this.activity = activity;
        this.payCallback = callBack;
        // This call's result exists before the checks, so onPayResult can report an early failure.
        paymentResult = new PaymentResult();
        paymentResult.ext = payload;
        paymentResult.productID = productID;
        // The checks run in a fixed order: validity, then init, then user id. Each failure ends in
        // onPayFailed, which marks paymentResult with status "2" and passes it to
        // payCallback.onPaymentResult.
        if (!isValid) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "SDK not valid");
            return;
        }
        if (!isInit) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "SDK not init");
            return;
        }
        if (TextUtils.isEmpty(WELVIMEX.USER_ID)) {
            onPayFailed(PaymentStatusCode.ERROR_USERID, "userId is null");
            return;
        }
        // 初始化订单数据
        orderInfo = new FtOrder();
        orderInfo.setUser_id(WELVIMEX.USER_ID);
        orderInfo.setProduct_id(productID);
        orderInfo.setBase_price(base_price);
        orderInfo.setPayload(payload);
        orderInfo.setType(type);
        orderInfo.setChannel(getPlatform());
        // Both the order and the result start at status "2", the same status onPayFailed reports.
        // The sync builders therefore upload a stored order that never moved past this point as
        // fail.
        orderInfo.setStatus("2");
        paymentResult.userID = WELVIMEX.USER_ID;
        paymentResult.base_price = orderInfo.getBase_price();
        paymentResult.setStatus("2");
        // Tracking receives the result once user id, price and status are filled, so every later
        // event for this flow carries them.
        ThirdTrackUtil.trackSuccessful("pay_begin", paymentResult);
        // 购买商品
        buyProduct(productID, orderInfo.getProductType());
    }

    /**
     * 验证订单是否有效，如果无效调用onVerifyFailed()
     */
    protected void verifyPurchase() {
        // Only a result with status "1" is sent to the server. Any other status, including the "2"
        // set by pay, goes to onVerifyFailed, which changes it to "3" and reports it through
        // payCallback.
        ThirdTrackUtil.trackSuccessful("pay_check_request", paymentResult);
        // 支付未成功时直接返回验单失败
        if ("1".equals(paymentResult.getStatus())) {
            ArrayList<PaymentResult> orders = new ArrayList<>();
            orders.add(paymentResult);
            // The single result is wrapped in a list with checkStatus false. That value selects
            // the pay_check_response tracking event and lets debug miss-order mode take effect. If
            // the filtered list comes back empty, which happens when the server says the order is
            // already shipped, "no callback data" is reported instead of the result.
            verifyOrders(orders, new ListVerifyCallback() {
                @Override
                public void onOrderVerifyResult(ArrayList<PaymentResult> results) {
                    if (null != results && !results.isEmpty()) {
                        payCallback.onOrderVerifyResult(results.get(0));
                    } else {
                        onVerifyFailed(PaymentStatusCode.ORDER_VERIFY_EXCEPTION, "no callback data");
                    }
                }
            }, false);
        } else {
            onVerifyFailed(PaymentStatusCode.ORDER_VERIFY_EXCEPTION, "Payment is not successful");
        }

    }

    // 验证订单是否有效，如果无效调用verifyResult()
    public void verifyOrders(final ArrayList<PaymentResult> orders, final ListVerifyCallback listVerifyCallback, final boolean checkStatus) {
        // A null or empty list skips the request and is passed back to the callback as it is, null
        // included.
        if (null != orders && !orders.isEmpty()) {
            ThirdTrackUtil.trackSuccessful("pay_reissue_local", null);
            ArrayList<String> ftOrderIds = new ArrayList<>();
            ArrayList<String> thirdOrderIds = new ArrayList<>();
            ArrayList<String> tokens = new ArrayList<>();
            List<String> amazonUserIds = new ArrayList<>();
            // The two order-id lists and the token list get one entry per order, nulls included,
            // so they stay index-aligned with orders. Only the user-id list skips empty values, so
            // it can be shorter.
            for (PaymentResult order : orders) {
                ftOrderIds.add(order.id);
                thirdOrderIds.add(order.orderID);
                tokens.add(order.getGooglePurchaseToken());
                if (!TextUtils.isEmpty(order.amazonUserId)) {
                    amazonUserIds.add(order.amazonUserId);
                }
            }
            LogUtil.print("verifyPurchase 开始验证订单：" + ftOrderIds);
            try {
                // Without an agency instance, every order is marked "3" through verifyFailed and
                // the callback runs at once, before any request is made.
                if (FTPHttpAgency.getInstance() == null) {
                    LogUtil.d(TAG, "Notify server error. FTPHttpAgency no instance");
                    verifyFailed(orders, PaymentStatusCode.ORDER_VERIFY_EXCEPTION + "", "client error: FTPHttpAgency no instance", listVerifyCallback);
                    return;
                }
                if (checkStatus) {  //单笔订单验证上报补单请求统计
                    ThirdTrackUtil.trackSuccessful("pay_reissue_request", paymentResult);
                }
                // The platform code is sent as a decimal string. The result reaches
                // listVerifyCallback later from onResponse; the catch below covers only exceptions
                // thrown while issuing the request.
                FTPHttpAgency.getInstance().verifyOrder(ftOrderIds, thirdOrderIds, tokens, amazonUserIds, getPlatformCode() + "", new IFtHttpCallBack() {
                    @Override
                    public void onResponse(int httpCode, FtRequest mRequest, FtResponse mResponse, String logInfo) {
                        LogUtil.i(TAG, "code = " + httpCode + "\nrequest = " + mRequest + "\nresponse = " + mResponse);
                        // When WELVIMEX.debugMissOrder is on and checkStatus is false, a long
                        // toast is posted to the UI thread and httpCode is overwritten with 10.
                        // Even a 200 response then falls to the else branch, which marks every
                        // order "4" with TEST_MISSORDER.
                        if (WELVIMEX.debugMissOrder) {
                            if (!checkStatus && activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "当前已打开补单测试模式，上线前请确保关闭此模式！", Toast.LENGTH_LONG).show();
                                    }
                                });
                                httpCode = 10;
                            }
                        }
                        if (httpCode == 200) {
                            String body = mResponse.getBody();
                            LogUtil.print("body=" + body);
                            if (!TextUtils.isEmpty(body)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    // A false top-level status skips all per-order handling and
                                    // marks every order "3" with the server's error_code.
                                    boolean result = jsonObject.getBoolean("status");
                                    if (result) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        // Each data entry is matched to an order by id, ignoring
                                        // case. Entries with no matching order are ignored, and an
                                        // order with no entry keeps its earlier status and error
                                        // fields.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject mObject = jsonArray.getJSONObject(i);
                                            String ftOrderId = mObject.getString("id");
                                            for (PaymentResult paymentData : orders) {
                                                if (paymentData.id.equalsIgnoreCase(ftOrderId)) {
                                                    // These optional fields become empty strings when
                                                    // absent. shipped is copied onto the order only when
                                                    // the key is present.
                                                    String isTestOrder = mObject.has("is_test_order") ? mObject.getString("is_test_order") : "";        //测试账号标识
                                                    String expiry_time = mObject.has("expiry_time") ? mObject.getString("expiry_time") : "";              // 订阅有效期 时间戳
                                                    String is_trial_period = mObject.has("is_trial_period") ? mObject.getString("is_trial_period") : "";         //是否处于试用期 0否 | 1是
                                                    String shipped = "";
                                                    if (mObject.has("shipped")) {
                                                        shipped = mObject.getString("shipped");
                                                        paymentData.shipped = shipped;
                                                    }

                                                    // paymentType receives the server's test-order flag,
                                                    // not a payment method.
                                                    paymentData.paymentType = isTestOrder;
                                                    paymentData.expiryTime = expiry_time;
                                                    paymentData.isTrialPeriod = is_trial_period;

                                                    String result2 = mObject.getString("result");
                                                    String orderid = mObject.getString("id");
                                                    // For result "0" the order becomes status "0". If
                                                    // shipped is "1", the stored c_token is used to
                                                    // complete the channel order and the local row is
                                                    // deleted. Otherwise the row is kept with its status
                                                    // set to "0".
                                                    if ("0".equalsIgnoreCase(result2)) {
                                                        //订单有效
                                                        paymentData.status = "0";
                                                        if ("1".equals(shipped)) {
                                                            //已发货
                                                            //完成第三方渠道订单状态
                                                            FtOrder ftOrder = FTPDBUtil.getInstance().selectOrderByPOrderId(orderid);
                                                            if (ftOrder != null && !TextUtils.isEmpty(ftOrder.getC_token())) {
                                                                thirdPartyOrderFulfillment(ftOrder.getC_token());
                                                            }
                                                            //移除数据库里的预订单
                                                            FTPDBUtil.getInstance().deletePOrderById(orderid);
                                                        } else {
                                                            //未发货，修改状态为待发货
                                                            FTPDBUtil.getInstance().updateOrderByPOrderId(orderid, "0");
                                                        }
                                                        paymentData.setErrorCode(PaymentStatusCode.ORDER_VERIFY_SUCCESS + "");
                                                        paymentData.setErrorDesc("Payment verify success.");
                                                    } else if ("-1".equalsIgnoreCase(result2)) {
                                                        //订单无效
                                                        paymentData.status = "3";
                                                        FtOrder ftOrder = FTPDBUtil.getInstance().selectOrderByPOrderId(orderid);
                                                        if (ftOrder != null && !TextUtils.isEmpty(ftOrder.getC_token())) {
                                                            thirdPartyOrderFulfillment(ftOrder.getC_token());
                                                        }
                                                        FTPDBUtil.getInstance().deletePOrderById(orderid);
                                                        String errorcode = mObject.getString("error_code");
                                                        paymentData.setErrorCode(errorcode);
                                                        paymentData.setErrorDesc("Payment verify failed.Server error code:" + errorcode);
                                                    } else {
                                                        //验单错误
                                                        paymentData.status = "4";
                                                        String errorcode = mObject.getString("error_code");
                                                        paymentData.setErrorCode(errorcode);
                                                        paymentData.setErrorDesc("Payment verify failed.Server error code:" + errorcode);
                                                        if ("100003".equalsIgnoreCase(errorcode)) {
                                                            FtOrder ftOrder = FTPDBUtil.getInstance().selectOrderByPOrderId(orderid);
                                                            if (ftOrder != null && !TextUtils.isEmpty(ftOrder.getC_token())) {
                                                                thirdPartyOrderFulfillment(ftOrder.getC_token());
                                                            }
                                                            FTPDBUtil.getInstance().deletePOrderById(orderid);
                                                        }
                                                    }
                                                    // Only the first order with a matching id is updated
                                                    // for each data entry.
                                                    break;
                                                }
                                            }
                                        }
                                        // Orders whose shipped is "1" are left out of the callback
                                        // list. Example: for orders A and B, if the server returns
                                        // result "0" with shipped "1" for A and shipped "0" for B,
                                        // A's row is deleted, B's row is set to "0", and the
                                        // callback receives only B, with status "0".
                                        ArrayList<PaymentResult> orderList = new ArrayList<>();
                                        for (PaymentResult paymentResult : orders) {
                                            if (!paymentResult.shipped.equals("1")) {
                                                orderList.add(paymentResult);
                                            }
                                        }
                                        listVerifyCallback.onOrderVerifyResult(orderList);
                                        // Tracking here uses the paymentResult field of the latest
                                        // pay call, not the orders in this batch; the same holds
                                        // for the other tracking calls in this callback.
                                        ThirdTrackUtil.trackSuccessful("pay_check_sent", paymentResult);
                                        LogUtil.print("verifyPurchase 订单验证完成：" + ftOrderIds + " | mResponse.getBody() = " + mResponse.getBody());
                                    } else {
                                        // A missing error_code makes getString throw, which lands
                                        // in the catch below and reports ORDER_VERIFY_EXCEPTION
                                        // instead.
                                        String errorCode = jsonObject.getString("error_code");
                                        verifyFailed(orders, errorCode, "Payment verify failed.Server error code:" + errorCode, listVerifyCallback);
                                    }
                                } catch (JSONException e) {
                                    // A parse failure marks every order "3" with the exception
                                    // message. Rows already updated or deleted earlier in the loop
                                    // stay changed.
                                    e.printStackTrace();
                                    String errorCode = PaymentStatusCode.ORDER_VERIFY_EXCEPTION + "";
                                    String errorMsg = "client error:" + e.getMessage();
                                    verifyFailed(orders, errorCode, errorMsg, listVerifyCallback);
                                }
                            } else {
                                String errorCode = PaymentStatusCode.ORDER_VERIFY_SERVER_ERROR + "";
                                verifyFailed(orders, errorCode, "server error. return body is null", listVerifyCallback);
                            }
                        } else {
                            LogUtil.print("verifyPurchase 订单验证完成：" + ftOrderIds + " | httpcode = " + httpCode);
                            String errorCode;
                            String errorMsg;
                            // Non-200 codes map as follows: FtRetrofit.CODE_FAILED gives
                            // CLIENT_REQUEST_ERROR, the debug value 10 gives TEST_MISSORDER, and
                            // anything else gives PRE_ORDER_SERVER_ERROR. All of them use status
                            // "4", not the "3" used by verifyFailed.
                            if (httpCode == FtRetrofit.CODE_FAILED) {
                                errorCode = PaymentStatusCode.CLIENT_REQUEST_ERROR + "";
                                errorMsg = "http request failed.Please check your network. ";
                            } else if (httpCode == 10) {
                                errorCode = PaymentStatusCode.TEST_MISSORDER + "";
                                errorMsg = "This is test reissue order. ";
                            } else {
                                errorCode = PaymentStatusCode.PRE_ORDER_SERVER_ERROR + "";
                                errorMsg = "http or server error.Please check your params. ";
                            }
                            verifyResult(orders, "4", errorCode, errorMsg, listVerifyCallback);
                        }
                        // Runs after every outcome of the response, with the event chosen by
                        // checkStatus.
                        if (!checkStatus) {
                            ThirdTrackUtil.trackSuccessful("pay_check_response", paymentResult);
                        } else {
                            ThirdTrackUtil.trackSuccessful("pay_reissue_response", paymentResult);
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while building or sending the request mark every order "4" and
                // report them at once.
                LogUtil.d(TAG, "Notify server error." + e.getMessage());
                String errorCode = PaymentStatusCode.ORDER_VERIFY_EXCEPTION + "";
                String errorMsg = "client error:" + e.getMessage();
                verifyResult(orders, "4", errorCode, errorMsg, listVerifyCallback);
            }
        } else {
            // The empty case reports a tracking failure but still calls the callback, so callers
            // always get an answer.
            listVerifyCallback.onOrderVerifyResult(orders);
            ThirdTrackUtil.trackFailed("pay_reissue_local", null, "", "order is empty");
        }
    }

    /**
     * Status "3" is the shared code for verification failures reported without a per-order server
     * result.
     */
    protected void verifyFailed(ArrayList<PaymentResult> orders, String errorCode, String errorMsg, ListVerifyCallback listVerifyCallback) {
        verifyResult(orders, "3", errorCode, errorMsg, listVerifyCallback);
    }

    /**
     * Every order gets the same status, and null code or message becomes "". The full list is
     * returned, so unlike the success path, shipped orders are not filtered out here.
     */
    protected void verifyResult(ArrayList<PaymentResult> orders, String status, String errorCode, String errorMsg, ListVerifyCallback listVerifyCallback) {
        for (PaymentResult order : orders) {
            order.status = status;
            order.setErrorCode(errorCode == null ? "" : errorCode);
            order.setErrorDesc(errorMsg == null ? "" : errorMsg);
        }
        listVerifyCallback.onOrderVerifyResult(orders);
        ThirdTrackUtil.trackSuccessful("pay_check_sent", paymentResult);
    }

    /**
     * 预订单
     *  注册订单
     */
    protected boolean orderRegist() {
        // The return value says only whether a request was sent. The registration outcome arrives
        // later, either as startPayFlow on success or as onPayFailed on failure.
        ThirdTrackUtil.trackSuccessful("pay_order_request", paymentResult);
        if (FTPHttpAgency.getInstance() == null) {
            LogUtil.i(TAG, "order register no instance");
            return false;
        }
        // Both fields exist only after pay has passed its checks; before that, nothing is sent and
        // false is returned.
        if (null != orderInfo && null != paymentResult) {
            FTPHttpAgency.getInstance().payOrderRegist(orderInfo, new IFtHttpCallBack() {
                @Override
                public void onResponse(int httpCode, FtRequest mRequest, FtResponse mResponse, String logInfo) {
                    LogUtil.i(TAG, "code = " + httpCode + "\nrequest = " + mRequest + "\nresponse = " + mResponse);
                    if (httpCode == 200) {
                        String body = mResponse.getBody();
                        LogUtil.print("body=" + body);
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String result = jsonObject.getString("result");
                                if ("0".equalsIgnoreCase(result)) {
                                    String id = jsonObject.getString("id");
                                    // The server id becomes p_order_id and paymentResult.id, the
                                    // id that verifyOrders later sends and matches. save2db is
                                    // called only at this point, with the order still at status
                                    // "2" from pay.
                                    orderInfo.setP_order_id(id);
                                    paymentResult.id = id;
                                    orderInfo.save2db();
                                    ThirdTrackUtil.trackSuccessful("pay_order_response", paymentResult);
                                    // 下单前的业务逻辑由子类在startPayFlow()中处理
                                    startPayFlow(activity, orderInfo.getProduct_id(), orderInfo.getProductType(), orderInfo.getPayload());
                                } else {
                                    // If error_code is missing, getString throws, and the catch
                                    // below reports PRE_ORDER_EXCEPTION instead.
                                    String errorCode = jsonObject.getString("error_code");
                                    onPayFailed(errorCode, "Prepare order regist failed. Server error code:" + errorCode);
                                }
                            } catch (JSONException e) {
                                onPayFailed(PaymentStatusCode.PRE_ORDER_EXCEPTION, "Regist order fail. catch exception : " + e.getMessage());
                            }
                        } else {
                            ThirdTrackUtil.trackFailed("pay_order_response", paymentResult, "", "server error. return body is null");
                            onPayFailed(PaymentStatusCode.PRE_ORDER_SERVER_ERROR, "server error. return body is null");
                        }
                    } else {
                        // A network-level failure (CODE_FAILED) is reported as
                        // CLIENT_REQUEST_ERROR; any other non-200 code is reported as
                        // PRE_ORDER_SERVER_ERROR.
                        if (httpCode == FtRetrofit.CODE_FAILED) {
                            ThirdTrackUtil.trackFailed("pay_order_response", paymentResult, "", "http request failed.Please check your network.");
                            onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "http request failed.Please check your network. ");
                        } else {
                            ThirdTrackUtil.trackFailed("pay_order_response", paymentResult, "", "http or server error.Please check your params.");
                            onPayFailed(PaymentStatusCode.PRE_ORDER_SERVER_ERROR, "http or server error.Please check your params. ");
                        }
                    }
                }
            });
            return true;
        } else {
            LogUtil.i(TAG, "order register no data");
            return false;
        }
    }

    //下单前相关操作。

    /**
     * 下单前处理的业务逻辑，没有就此方法体内部置空
     * @param activity
     * @param productId
     * @param productType
     * @param payload
     */
    protected abstract void startPayFlow(Activity activity, String productId, int productType, String payload);

    /**
     * 购买商品
     * @param productID
     * @param productType 商品类型
     */
    protected abstract void buyProduct(String productID, int productType);

    /**
     * 当前SDK平台
     * @return
     */
    public abstract String getPlatform();

    /**
     * SDK平台Code
     * @return
     */
    public abstract int getPlatformCode();

    /**
     * 完成第三方订单状态
     * @param token
     */
    protected abstract void thirdPartyOrderFulfillment(String token);

    /**
     * 判断SDK状态是否正常
     * @return
     */
    public abstract boolean isSdkValid();

    /**
     * 当前sdk打印TAG
     * @return
     */
    protected abstract String getTAG();


    /**
     * 支付失败
     *
     * @param state
     * @param errorMessage
     */
    protected void onPayFailed(final int state, final String errorMessage) {
        // Converts the numeric code to its decimal string and reports status "2".
        onPayFailed(String.valueOf(state), errorMessage);
    }

    /**
     * 支付失败
     *
     * @param errorCode
     * @param errorMessage
     */
    protected void onPayFailed(final String errorCode, final String errorMessage) {
        // Status "2" marks a failed payment, the same value the sync builders upload as fail.
        onPayResult("2", errorCode, errorMessage);
    }

    /**
     * 支付取消
     *
     * @param state
     * @param errorMessage
     */
    protected void onPayCanceled(final int state, final String errorMessage) {
        // Status "9" marks a cancelled payment; getJsonArrayAll and getJsonArrayByFailedAndCancel
        // upload it as cancel.
        onPayResult("9", state, errorMessage);
    }

    /**
     * 支付结果
     *
     * @param payStatus
     * @param errorCode
     * @param errorMessage
     */
    protected void onPayResult(final String payStatus, final int errorCode, final String errorMessage) {
        // Only converts the integer code to a string for the main overload.
        onPayResult(payStatus, Integer.toString(errorCode), errorMessage);
    }

    /**
     * 支付结果
     *
     * @param payStatus
     * @param errorCode
     * @param errorMessage
     */
    protected void onPayResult(final String payStatus, final String errorCode, final String errorMessage) {
        // Nothing is reported unless pay has already set both payCallback and paymentResult;
        // before that, the result is only logged. Tracking counts only errorCode "1" as success,
        // whatever payStatus is, and the fields are written before the callback so the caller sees
        // them.
        LogUtil.i(TAG, "pay result status=" + payStatus + " code=" + errorCode + " msg=" + errorMessage);
        if (payCallback != null && paymentResult != null) {
            if ("1".equals(errorCode)) {
                ThirdTrackUtil.trackSuccessful("pay_result_sent", paymentResult);
            } else {
                ThirdTrackUtil.trackFailed("pay_result_sent", paymentResult, errorCode, errorMessage);
            }
            paymentResult.status = payStatus;
            paymentResult.errorCode = errorCode;
            paymentResult.errorDesc = errorMessage;
            payCallback.onPaymentResult(paymentResult);
        }
    }

    /**
     * 验单失败
     * @param state
     * @param msg
     */
    protected void onVerifyFailed(final int state, final String msg) {
        // Writes status "3", the numeric code as a string, and the message onto the current
        // result. Nothing is reported when no pay call has created a result.
        LogUtil.i(TAG, "verify fail " + state + " " + msg);
        if (paymentResult != null) {
            paymentResult.status = "3";
            paymentResult.errorCode = String.valueOf(state);
            paymentResult.errorDesc = msg;
            onVerifyFailed(paymentResult);
        }
    }

    /**
     * 验单失败
     * @param result
     */
    protected void onVerifyFailed(final PaymentResult result) {
        // With no callback stored, the failure is dropped silently.
        if (null != payCallback) {
            payCallback.onOrderVerifyResult(result);
        }
    }

    /**
     * 补单，创建数据库订单
     * @param p_order_id
     * @param productId
     * @param c_order_id
     * @param c_token
     * @param callback
     */
    protected void saveMissOrder(String p_order_id, String productId, String c_order_id, String c_original_json, String c_token, IMakeMissOrder callback) {
        // Lookup order: first by p_order_id. If that finds nothing, the most recently listed row
        // for the current user and product is used instead.
        FtOrder dbOrder = FTPDBUtil.getInstance().selectOrderByPOrderId(p_order_id);
        if (dbOrder == null) {
            ArrayList<FtOrder> orders = FTPDBUtil.getInstance().selectOrderByUserIdAndProductId(WELVIMEX.USER_ID, productId);
            if (orders.size() > 0) {
                dbOrder = orders.get(orders.size() - 1);
            }
        }
        if (dbOrder != null) {
            // A row already at status "1" is left untouched, so repeating the call does not
            // replace the channel data stored the first time.
            if (TextUtils.isEmpty(dbOrder.getStatus()) || !dbOrder.getStatus().equals("1")) {
                dbOrder.setStatus("1");
                dbOrder.setC_order_id(c_order_id);
                dbOrder.setC_original_json(c_original_json);
                dbOrder.setC_token(c_token);
                dbOrder.save2db();
            }
        } else {
            // For a new row, the callback can fill extra fields first. The fixed fields set
            // afterwards overwrite anything it put in the same fields.
            dbOrder = new FtOrder();
            if (null != callback) {
                dbOrder = callback.makeOrder(dbOrder);
            }
            dbOrder.setP_order_id(p_order_id);
            dbOrder.setStatus("1");
            dbOrder.setProduct_id(productId);
            dbOrder.setUser_id(WELVIMEX.USER_ID);
            dbOrder.setChannel(getPlatform());
            dbOrder.setC_order_id(c_order_id);
            dbOrder.setC_original_json(c_original_json);
            dbOrder.setC_token(c_token);
            dbOrder.save2db();
        }
    }
    //补单接口

    /**
     * 补单聚合上报参数
     */
    public interface IMakeMissOrder {
        /**
         * Receives a fresh FtOrder and returns the order that saveMissOrder goes on to fill and
         * save.
         */
        FtOrder makeOrder(FtOrder ftOrder);
    }


    /**
     * 回调初始化结果给Unity，只回调一次
     * @param success
     * @param errorMsg
     */
    public synchronized void callBackInitResult(boolean success, String errorMsg) {
        // If no callback was present at init, nothing is reported and the one allowed report is
        // not used up. The flag is set only after a real delivery, so a later init can still
        // report.
        if (initCallbackForUnity == null) {
            LogUtil.print("InitCallbackForUnity is null");
            return;
        }
        if (isInitResultReported) {
            LogUtil.print("InitCallbackForUnity already callback , now is " + errorMsg);
            return;
        }
        if (initCallbackForUnity != null) {
            // Success is sent as "1" and failure as "0".
            initCallbackForUnity.onInitResult(success ? "1" : "0");
            isInitResultReported = true;
            // The channel label for tracking comes from matching the subclass's simple name
            // against three fixed names. Any other subclass is tracked with an empty channel.
            String channel  = "";
            if (this.getClass().getSimpleName().equals("GooglePaySDK")) {
                channel = "google";
            } else if (this.getClass().getSimpleName().equals("HuaweiSDK")) {
                channel = "huawei";
            } else if (this.getClass().getSimpleName().equals("AmazonPaySDK")) {
                channel = "amazon";
            }
             ThirdTrackUtil.trackInit(success, "", errorMsg, channel) ;
        }
    }

    /**
     * 结束商品消费
     * @param productID 商品ID
     * @param immediate 是否立即同步订单状态到服务端
     */
    public void finishProduct(String productID, boolean immediate) {
        // Rows for the product with status "1" or "0" are completed on the channel with their
        // c_token. With immediate false they are deleted locally at once. With immediate true they
        // are kept and sent as finished, and are deleted only when deleteOrder sees the server
        // confirm them.
        ThirdTrackUtil.trackSuccessful("pay_end", paymentResult);
        // 找出相关的订单
        ArrayList<FtOrder> orders = FTPDBUtil.getInstance().selectOrderByProductId(productID);
        ArrayList<FtOrder> dbOrders = new ArrayList<>();
        if (orders != null && orders.size() != 0) {
            for (FtOrder order : orders) {
                if (order.getStatus().equals("1") || order.getStatus().equals("0")) {
                    dbOrders.add(order);
                    thirdPartyOrderFulfillment(order.getC_token());
                    if (!immediate) {
                        FTPDBUtil.getInstance().deletePOrderById(order.getP_order_id());
                    }
                }
            }
        }
        if (immediate) {
            updateStatusByDb(immediate, dbOrders);
        }
    }

    /**
     * Without a list, only failed and cancelled rows are synced.
     */
    public void updateStatusByDb() {
        updateStatusByDb(false, null);
    }

    public void updateStatusByDb(boolean immediate, final ArrayList<FtOrder> data) {
        // WELVIMEX.appContext must be set first; otherwise the call only logs and returns.
        if (WELVIMEX.appContext == null) {
            LogUtil.print("WelviMex not init.");
            return;
        }
        // A second call while a request is in flight returns silently; it is not queued.
        if (isUpdatingStatus) return;
        LogUtil.print("updateStatusByDb()");
        isUpdatingStatus = true;
        JSONArray updateOrder;
        if (immediate) {
            updateOrder = getJsonArrayAll(data);
        } else {
            updateOrder = getJsonArrayByFailedAndCancel();
        }
        // The guard must be released on this early return too, or no later sync could start.
        if (updateOrder.length() == 0) {
            isUpdatingStatus = false;
            LogUtil.print("No syncable order");
            return;
        }
        try {
            ThirdTrackUtil.track("pay_buy_updateorder", true, "", "", paymentResult, new JSONObject().put("updateOrder", updateOrder).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FTPHttpAgency.getInstance().updateStatus(updateOrder, new IFtHttpCallBack() {
            @Override
            public void onResponse(int httpCode, FtRequest mRequest, FtResponse mResponse, String logInfo) {
                // The guard is cleared for any response code, before the body is parsed.
                isUpdatingStatus = false;
                LogUtil.i(TAG, "code = " + httpCode + "\nrequest = " + mRequest + "\nresponse = " + mResponse);
                if (httpCode == 200) {
                    String body = mResponse.getBody();
                    deleteOrder(body);
                } else {
                    ThirdTrackUtil.trackFailed("pay_buy_updateorder", paymentResult, httpCode + "", "");
                }
            }
        });
    }

    /**
     * 所有订单更改状态
     * @param data 已完成的订单
     * @return
     */
    private JSONArray getJsonArrayAll(ArrayList<FtOrder> data) {
        // Finished entries for the passed orders come first, then fail or cancel entries for the
        // user's rows. Example: with data [X] and user rows Y status "2", Z status "9" and W
        // status "0", the array is X finish, Y fail, Z cancel, and W is not sent.
        ArrayList<FtOrder> list = FTPDBUtil.getInstance().selectOrderByUserId(WELVIMEX.USER_ID);
        JSONArray jsonArray = new JSONArray();
        try {
            if (data != null && data.size() > 0) {
                for (FtOrder order : data) {
                    JSONObject pJso = new JSONObject();
                    pJso.put("status", FTPConstant.PayStatus.finish.name());
                    pJso.put("order_id", order.getP_order_id());
                    jsonArray.put(pJso);
                }
            }
            for (FtOrder order : list) {
                if ("2".equalsIgnoreCase(order.getStatus()) || "9".equalsIgnoreCase(order.getStatus())) {
                    JSONObject pJso = new JSONObject();
                    if ("2".equalsIgnoreCase(order.getStatus())) {
                        pJso.put("status", FTPConstant.PayStatus.fail.name());
                    } else if ("9".equalsIgnoreCase(order.getStatus())) {
                        pJso.put("status", FTPConstant.PayStatus.cancel.name());
                    }
                    pJso.put("order_id", order.getP_order_id());
                    jsonArray.put(pJso);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * 取消或失败订单更改状态
     * @return
     */
    private JSONArray getJsonArrayByFailedAndCancel() {
        // Only rows with status "2" or "9" pass the filter, so only fail and cancel entries are
        // built here; paid or finished rows stay local.
        ArrayList<FtOrder> list = FTPDBUtil.getInstance().selectOrderByUserId(WELVIMEX.USER_ID);
        JSONArray jsonArray = new JSONArray();
        try {
            for (FtOrder order : list) {
                if ("2".equalsIgnoreCase(order.getStatus()) || "9".equalsIgnoreCase(order.getStatus())) {    //已支付的订单不上传
                    JSONObject pJso = new JSONObject();
                    if ("0".equalsIgnoreCase(order.getStatus())) {
                        pJso.put("status", FTPConstant.PayStatus.finish.name());
                    } else if ("2".equalsIgnoreCase(order.getStatus())) {
                        pJso.put("status", FTPConstant.PayStatus.fail.name());
                    } else if ("9".equalsIgnoreCase(order.getStatus())) {
                        pJso.put("status", FTPConstant.PayStatus.cancel.name());
                    }
                    pJso.put("order_id", order.getP_order_id());
                    jsonArray.put(pJso);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * 删除订单
     * @param json
     */
    private void deleteOrder(String json) {
        // The body must be an object with a boolean status and an orders value read as a string
        // and parsed as an array. Each element is parsed the same way, and only rows whose element
        // status is true are deleted. Any exception, including a null body, is swallowed, and the
        // remaining rows stay for the next sync.
        try {
            JSONObject object = new JSONObject(json);
            boolean result = object.getBoolean("status");
            if (!result) return;
            JSONArray array = new JSONArray(object.getString("orders"));
            try {
                ThirdTrackUtil.track("pay_buy_updateorder", true, "", "", paymentResult, new JSONObject().put("deleLocalOrder", array).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject data = new JSONObject(array.getString(i));
                if (data.getBoolean("status")) {
                    FTPDBUtil.getInstance().deletePOrderById(data.getString("order_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
