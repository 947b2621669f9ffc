/*
 * Holds one store product's display data and turns it into a JSON object for the host; only
 * productId can be read back, and the other fields leave only through getJSONObject.
 */
package com.welvimex.www.models;

import org.json.JSONException;
import org.json.JSONObject;

/** 商品信息 */
public class PayProduct {
    private String productId;
    private String price;           // 价格数值，如 "4.99"
    private String currency;
    private String currencySymbol;  // 带货币符号的价格，如 "$4.99"
    private String title;
    private String desc;

    public JSONObject getJSONObject() {
        // Keys equal the field names; put removes the key for a null field, so unset fields are
        // missing rather than null, and price stays a string such as "4.99".
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("price", price);
            json.put("currency", currency);
            json.put("currencySymbol", currencySymbol);
            json.put("title", title);
            json.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
