/*
 * Declares the payment server's endpoints as annotated methods that FTPHttpAgency turns into a
 * proxy through FtRetrofit.creatService. Each parameter is sent under its HttpKeyName key, and
 * responses go to the IFtHttpCallBack marked with HttpCallback. The endpoints cover order
 * creation, purchase checking, subscription orders by user or by order IDs, and batch status
 * updates.
 */
package com.welvimex.www.http;

import com.ftcomm.www.http.IFtHttpCallBack;
import com.ftcomm.www.http.annotation.HttpCallback;
import com.ftcomm.www.http.annotation.HttpGet;
import com.ftcomm.www.http.annotation.HttpKeyName;
import com.ftcomm.www.http.annotation.HttpPost;
import com.ftcomm.www.http.annotation.RemoveParams;

import org.json.JSONArray;

/**
 * The RemoveParams lists use the same keys as the common parameters: "device" for the device group
 * and the FTPCommParams keys. Each endpoint names the ones it drops. getSubOrders keeps app_id off
 * that list while also passing it explicitly. getSubOrdersByOrderIds drops it.
 */
public interface WELVIMEXServiceApi {

    /**
     * 收款（创建订单）接口
     * @param iftHttpCallBack 接口回调
     */
    @HttpPost("/payment/order")
    public void payOrderRegist(@HttpKeyName("user_id") String user_id,
                               @HttpKeyName("product_id") String product_id,
                               @HttpKeyName("product_type") String product_type,
                               @HttpKeyName("price") int price,
                               @HttpKeyName("base_price") int base_price,
                               @HttpKeyName("currency") String currency,
                               @HttpKeyName("ext") String ext,
                               @HttpCallback("") IFtHttpCallBack iftHttpCallBack
    );

    /**
     * The four JSONArray arguments are built by FTPHttpAgency.verifyOrder from its ID, payment ID,
     * token and purchase-data lists, and are sent as ids, order_ids, tokens and user_ids.
     */
    @HttpPost("/payment/check")
    @RemoveParams({"device", "app_id", "appver", "package_name"})
    public void verifyOrder(@HttpKeyName("ids") JSONArray cids,
                            @HttpKeyName("order_ids") JSONArray paymentIds,
                            @HttpKeyName("tokens") JSONArray signatures,
                            @HttpKeyName("user_ids") JSONArray userNames,
                            @HttpKeyName("payment_type") String payType,
                            @HttpCallback("") IFtHttpCallBack iftHttpCallBack);

    /**
     * 订单补偿接口
     * @param app_id       APP标识
     * @param user_id      购买用户ID
     * @param iftHttpCallBack  响应接口
     */
    @HttpGet("/payment/sub_orders")
    @RemoveParams({"device","appver", "package_name", "system", "time"})
    void getSubOrders(@HttpKeyName("app_id") String app_id, @HttpKeyName("user_id") String user_id, @HttpKeyName("payment_type") String payType, @HttpCallback("") IFtHttpCallBack iftHttpCallBack);

    /**
     * 拉取订阅订单数据
     * @param orderIds 订单ID集合
     * @param payType 支付类型
     * @param iftHttpCallBack 响应接口
     */
    @HttpPost("/payment/account_sub_orders")
    @RemoveParams({"device","appver", "package_name", "system", "time", "app_id"})
    void getSubOrdersByOrderIds(@HttpKeyName("order_ids") JSONArray orderIds, @HttpKeyName("payment_type") String payType, @HttpCallback("") IFtHttpCallBack iftHttpCallBack);

    /**
     * 订单状态更新接口
     * @param orders           订单ID集合
     * @param ftHttpCallBack   请求回调
     */
    @HttpPost("/payment/batch/status")
    @RemoveParams({"device", "appver", "package_name", "system", "time"})
    public void updateStatusOrders(@HttpKeyName("orders") JSONArray orders, @HttpCallback("") IFtHttpCallBack ftHttpCallBack);

}
