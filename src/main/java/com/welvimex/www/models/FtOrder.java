/*
 * Holds one locally stored order, mirroring a purchase_order row. Callers fill it through setters,
 * then save2db hands the whole object to FTPDBUtil. getProductType turns the mixed type field into
 * the SDK's numeric product kinds.
 */
package com.welvimex.www.models;

import com.welvimex.www.db.FTPDBUtil;

/**
 * 本地订单（purchase_order 表的一行）。status 与 PaymentResult.status 同义。
 */
public class FtOrder {
    private String p_order_id;      // 服务端订单ID
    private String user_id;
    private String channel;
    private String type;            // 商品类型：渠道的类型字符串或SDK类型编号
    private String status;
    private String c_order_id;      // 渠道订单ID
    private String c_token;
    private String c_original_json;
    private String product_id;
    private int price;              // 以分计
    private int base_price;
    private String currency_code;
    private String payload;
    private String amazonUserId;

    /** 写入数据库（同一 p_order_id 覆盖） */
    public void save2db() {
        // Writes the fields as they are at call time, so set every field first; setter calls made
        // later change nothing stored until the next save.
        FTPDBUtil.getInstance().insertOrder(this);
    }

    /**
     * SDK类型编号：1 消耗型，2 订阅，3 非消耗型，4 自动续订；渠道类型 "subs" 为 2，其它为 1。
     */
    public int getProductType() {
        // Trace: null gives 1; "3" parses to 3; "subs" or "SUBS" fails to parse and gives 2;
        // "inapp" or "" gives 1. Any integer text is returned as parsed, even outside 1 to 4.
        if (type == null) {
            return 1;
        }
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return "subs".equalsIgnoreCase(type) ? 2 : 1;
        }
    }

    public String getP_order_id() {
        return p_order_id;
    }

    public void setP_order_id(String p_order_id) {
        this.p_order_id = p_order_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getC_order_id() {
        return c_order_id;
    }

    public void setC_order_id(String c_order_id) {
        this.c_order_id = c_order_id;
    }

    public String getC_token() {
        return c_token;
    }

    public void setC_token(String c_token) {
        this.c_token = c_token;
    }

    public String getC_original_json() {
        return c_original_json;
    }

    public void setC_original_json(String c_original_json) {
        this.c_original_json = c_original_json;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBase_price() {
        return base_price;
    }

    public void setBase_price(int base_price) {
        this.base_price = base_price;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }

    public void setAmazonUserId(String amazonUserId) {
        this.amazonUserId = amazonUserId;
    }
}
