// Stand-in for Google Play Billing Library (com.android.billingclient:billing): not the real SDK; only
// what the payment SDK calls. See BillingClient for how the stand-in answers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Built from the product's JSON, as Play gives it (productId, type, price, price_amount_micros, ...). */
public final class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
