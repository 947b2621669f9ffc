// Stand-in for the Huawei HMS In-App Purchases SDK: not the real SDK; only the members the app calls.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the purchase JSON once; each getter reads its key on call, giving an empty string, zero,
 * null or -1 when the key is absent.
 */
public class InAppPurchaseData {
    public static final class Kind {
        public static final int CONSUMABLE = 0;
        public static final int NON_CONSUMABLE = 1;
        public static final int SUBSCRIPTION = 2;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 0;
        public static final int CANCELED = 1;
        public static final int REFUNDED = 2;
    }

    private final JSONObject json;

    public InAppPurchaseData(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public int getKind() {
        return json.optInt("kind");
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getSubscriptionId() {
        return json.optString("subscriptionId", null);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload", null);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public long getPrice() {
        return json.optLong("price");
    }

    public String getCurrency() {
        return json.optString("currency", null);
    }
}
