// Stand-in for the Amazon In-App Purchasing SDK: not the real SDK; only the members the app calls.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;

    public Receipt(String receiptId, String sku, ProductType productType) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public ProductType getProductType() {
        return productType;
    }

    /**
     * Always false in this stub; the real Receipt returns true once the purchase has been
     * cancelled.
     */
    public boolean isCanceled() {
        return false;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("itemType", productType.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
