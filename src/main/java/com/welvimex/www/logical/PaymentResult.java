/*
 * Carries one order's outcome to the host, either as public fields or as a JSON object. The
 * payment flow fills it, secondCheck downgrades an order the server left at paid, and toJSONObject
 * serialises it, which JSONUtil.list2JSONArray uses to build arrays.
 */
package com.welvimex.www.logical;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔订单的结果，回调给宿主。status 见 PaymentStatusCode。
 */
public class PaymentResult {
    public String id;                   // 服务端订单ID
    public String orderID;              // 渠道订单ID
    public String googlePurchaseToken;  // 渠道 token（Google token / Amazon receiptId）
    public String amazonUserId;
    public String productID;
    public String userID;
    public String ext;                  // 透传参数
    public int base_price;
    public int price;
    public String currency;
    /**
     * Holds the status digits as text, e.g. "1" for paid or "3" for verify failed; the meanings
     * are listed on PaymentStatusCode.
     */
    public String status;
    /**
     * Decimal text of a PaymentStatusCode constant, e.g. "5002".
     */
    public String errorCode;
    public String errorDesc;
    public String shipped = "";         // 服务端：1 已发货
    public String paymentType;          // 服务端：测试订单标识
    public String expiryTime;           // 订阅有效期
    public String isTrialPeriod;        // 是否试用期

    /**
     * 处理二次校验（服务端验单）结果：仍为已支付 "1" 说明服务端没有给出该订单的结论，按验单失败处理。
     */
    public void secondCheck() {
        // Trace: status "1" becomes "3" with errorCode "5002"; "0", "2" or any other status passes
        // unchanged, and a second call changes nothing because "3" no longer matches.
        if ("1".equals(status)) {
            status = "3";
            errorCode = PaymentStatusCode.ORDER_VERIFY_EXCEPTION + "";
            errorDesc = "Payment not verified by server.";
        }
    }

    public JSONObject toJSONObject() {
        // Keys match the field names, and JSONObject.put with a null value removes the key. So
        // unset string fields are absent from the output, while shipped, which defaults to "", is
        // always present.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("orderID", orderID);
            json.put("productID", productID);
            json.put("userID", userID);
            json.put("ext", ext);
            // base_price and price are always written as numbers, 0 when unset.
            json.put("base_price", base_price);
            json.put("price", price);
            json.put("currency", currency);
            json.put("status", status);
            json.put("errorCode", errorCode);
            json.put("errorDesc", errorDesc);
            json.put("googlePurchaseToken", googlePurchaseToken);
            json.put("amazonUserId", amazonUserId);
            json.put("shipped", shipped);
            json.put("paymentType", paymentType);
            json.put("expiryTime", expiryTime);
            json.put("isTrialPeriod", isTrialPeriod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGooglePurchaseToken() {
        return googlePurchaseToken;
    }

    public void setGooglePurchaseToken(String googlePurchaseToken) {
        this.googlePurchaseToken = googlePurchaseToken;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setAmazonUserId(String amazonUserId) {
        this.amazonUserId = amazonUserId;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }
}
