/*
 * Single entry point for the payment server's HTTP calls. The first getInstance call after
 * WELVIMEX.appContext is set builds one FtRetrofit connection and a WELVIMEXServiceApi proxy. That
 * connection carries the shared headers, header signing, and the device and app common parameters.
 * The instance methods turn SDK data into request arguments and forward them to the proxy.
 * GetSubsOrdersResponse turns subscription-order responses into either a JSON string or an error
 * code for UnityGetSubsOrdersCallback.
 */
package com.welvimex.www.http;

import android.text.TextUtils;

import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.FtRetrofit;
import com.ftcomm.www.http.IFtHttpCallBack;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.utils.JSONUtil;
import com.jalmenex.www.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FTPHttpAgency {
    /**
     * When non-empty, replaces httpUrl as the base URL.
     */
    private static String tmp_httpUrl;// 临时访问地址
    public static String httpUrl = "https://payment.pay-service.example";// 正式地址
    private static FtRetrofit mFTRetrofit;
    private static WELVIMEXServiceApi api;
    private static FTPHttpAgency mFTPHttpAgency;
    public static long timeDif;

    private FTPHttpAgency() {}

    public static String getTmp_httpUrl() {
        return tmp_httpUrl;
    }

    /**
     * 设置临时请求地址
     *
     * @param tmp_httpUrl 请求地址
     */
    public static void setTmp_httpUrl(String tmp_httpUrl) {
        // Before the first getInstance the value is only stored and picked up at build time; after
        // that it is also applied to the live connection.
        FTPHttpAgency.tmp_httpUrl = tmp_httpUrl;
        if (mFTRetrofit != null) {
            mFTRetrofit.setBaseUrl(tmp_httpUrl);
        }
    }

    /**
     * Returns null while WELVIMEX.appContext is null, so callers must be able to handle null.
     */
    public synchronized static FTPHttpAgency getInstance() {
        if (WELVIMEX.appContext == null) {
            LogUtil.print("WelviMex not init.");
            return null;
        }
        if (mFTPHttpAgency == null) {
            try {
                // 初始化mFTRetrofit
                String httpUrl = TextUtils.isEmpty(tmp_httpUrl) ? FTPHttpAgency.httpUrl : tmp_httpUrl;
                LogUtil.sendMessageReceiver("HTTP URL: " + httpUrl);
                // Built only once. A NumberFormatException in this chain leaves mFTPHttpAgency
                // null, so the call returns null and the next call tries again. Other exceptions
                // are not caught here.
                mFTRetrofit = FtRetrofit.getConnection(httpUrl)
                        .setConnectTimeoutMills(10000) // 连接超时10秒
                        .setReadTimeoutMills(10000) // 读取超时10秒
                        .addHttpHeader(HttpServiceHeader.getInstance()) // 统一请求头
                        .setHeaderSign(new HeaderSignWay()) // 统一签名方案
                        .addCommonparams("device", FTDeviceParams.getInstance(WELVIMEX.appContext))
                        .addCommonparams(FTPCommParams.getInstance(WELVIMEX.appContext)) // 统一参数
                        .setmAspectResponse(null); // 不设置响应切面
                // Every instance method below goes through this proxy.
                api = mFTRetrofit.creatService(WELVIMEXServiceApi.class);
                mFTPHttpAgency = new FTPHttpAgency();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return mFTPHttpAgency;
    }

    /**
     * 创建订单
     */
    public void payOrderRegist(FtOrder order, final IFtHttpCallBack ftHttpCallBack) {
        try {
            // The product type is sent as its string form, while price and base price stay ints.
            api.payOrderRegist(order.getUser_id(), order.getProduct_id(), String.valueOf(order.getProductType()),
                    order.getPrice(), order.getBase_price(), order.getCurrency_code(), order.getPayload(), ftHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务器提交订单结果进行校验
     * @param commIds      任务ID
     * @param paymentIds   支付ID
     * @param signatures   支付token
     * @param purchaseData 用户ID
     */
    public void verifyOrder(ArrayList<String> commIds, ArrayList<String> paymentIds, ArrayList<String> signatures, List<String> purchaseData, String payType, IFtHttpCallBack ftHttpCallBack) {
        // 验证数据
        if (commIds == null || commIds.isEmpty()) return;
        // If any of the three lists is null or empty, the method returns without calling
        // ftHttpCallBack. A null purchaseData is still accepted and sent as an empty array.
        if (paymentIds == null || paymentIds.isEmpty()) return;
        if (signatures == null || signatures.isEmpty()) return;

        try {
            api.verifyOrder(new JSONArray(commIds), new JSONArray(paymentIds), new JSONArray(signatures), purchaseData == null ? new JSONArray() : new JSONArray(purchaseData), payType, ftHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订单补偿接口
     * 获取自动订阅列表
     */
    public void getSubsOrders(String payType, final UnityGetSubsOrdersCallback getSubOrdersCallback) {
        if (WELVIMEX.appContext == null) {
            LogUtil.print("WelviMex not init.");
            return;
        }
        // Uses the app ID from FTPConfig and the current WELVIMEX.USER_ID. When appContext is null
        // the method returns without calling the callback.
        api.getSubOrders(FTPConfig.getInstance(WELVIMEX.appContext).getFTP().getAppId(), WELVIMEX.USER_ID, payType, new GetSubsOrdersResponse(getSubOrdersCallback));
    }

    /**
     * 根据订单ID拉取对应订阅订单数据
     */
    public void getSubsOrdersByOrderIds(List<String> orderIds, String payType, final UnityGetSubsOrdersCallback getSubOrdersCallback) {
        if (WELVIMEX.appContext == null) {
            LogUtil.print("WelviMex not init.");
            return;
        }
        if (orderIds == null || orderIds.isEmpty()) {
            LogUtil.print("getSubsOrdersByOrderIds no order ids.");
            // An empty ID list counts as success with "", the same convention
            // getSubsOrdersInAccount uses for an account with no subscriptions.
            getSubOrdersCallback.onSuccess("");
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (String orderId : orderIds) {
            jsonArray.put(orderId);
        }
        api.getSubOrdersByOrderIds(jsonArray, payType, new GetSubsOrdersResponse(getSubOrdersCallback));
    }

    /**
     * 订单状态更新接口
     *
     * @param orders         订单ID集合
     * @param ftHttpCallBack ftCallback
     */
    public void updateStatus(JSONArray orders,IFtHttpCallBack ftHttpCallBack) {
        // A null or empty array is logged, and ftHttpCallBack is not called.
        if (orders == null || orders.length() < 1) {
            LogUtil.print("updateStatusOrders error, orders is null");
            return;
        }
        api.updateStatusOrders(orders, ftHttpCallBack);
    }

    /**
     * Holds the caller's callback and turns the server response into exactly one onSuccess or
     * onFailed call, unless that callback is null.
     */
    class GetSubsOrdersResponse implements IFtHttpCallBack {

        UnityGetSubsOrdersCallback getSubOrdersCallback;

        public GetSubsOrdersResponse(UnityGetSubsOrdersCallback getSubOrdersCallback) {
            this.getSubOrdersCallback = getSubOrdersCallback;
        }

        @Override
        public void onResponse(int code, FtRequest ftRequest, FtResponse response, String error) {
            LogUtil.print("getSubOrders >> \n" + response);
            if (getSubOrdersCallback == null) return;
            try {
                // Failures report a code string. A non-200 status reports the HTTP code, for
                // example "500". A null response reports "-102", an empty body "-103", and a JSON
                // error "-3000". A body whose status is false reports its own error_code.
                if (code != 200) {
                    getSubOrdersCallback.onFailed(code + "");
                    return;
                }
                if (response == null) {
                    getSubOrdersCallback.onFailed("-102");
                    return;
                }

                String body = response.getBody();
                if (TextUtils.isEmpty(body)) {
                    getSubOrdersCallback.onFailed("-103");
                    return;
                }

                JSONObject obj = new JSONObject(body);

                boolean status = obj.getBoolean("status");
                // error_code is read before status is checked, so a body missing it fails with
                // "-3000" even when status is true.
                String error_code = obj.getString("error_code");

                if (!status) {
                    getSubOrdersCallback.onFailed(error_code);
                    return;
                }

                // 解析订单数据信息
                JSONArray arrDataInfo = obj.getJSONArray("data");
                // On success, the data array is passed through JSONUtil.lineToHump and wrapped as
                // {"target": [...]} before being handed over as a string.
                JSONArray array = JSONUtil.lineToHump(arrDataInfo);
                JSONObject objDataInfo = new JSONObject();
                objDataInfo.put("target", array);
                getSubOrdersCallback.onSuccess(objDataInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // Only JSONException is caught here; other exceptions from the callback or parsing
                // propagate.
                getSubOrdersCallback.onFailed("-3000");
            }
        }
    }
}
