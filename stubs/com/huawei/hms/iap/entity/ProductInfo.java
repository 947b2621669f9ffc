// Stand-in for the Huawei HMS In-App Purchases SDK: not the real SDK; only the members the app calls.
package com.huawei.hms.iap.entity;

import java.util.Locale;

public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final long microsPrice;
    private final String currency;
    private final String productName;
    private final String productDesc;

    public ProductInfo(String productId, int priceType, long microsPrice, String currency, String productName, String productDesc) {
        this.productId = productId;
        this.priceType = priceType;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.productName = productName;
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    /** The display price. */
    public String getPrice() {
        // This stub builds the price from the currency code and two decimals, e.g. 990000 micros
        // in EUR gives "EUR 0.99"; HMS returns the display price the store provides.
        return String.format(Locale.US, "%s %.2f", currency, microsPrice / 1000000.0);
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }
}
