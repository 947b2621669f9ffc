// Stand-in for the Huawei HMS In-App Purchases SDK: not the real SDK; only the members the app calls.
package com.huawei.hms.iap.entity;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
    }

    public int getReturnCode() {
        return 0;
    }

    public String getErrMsg() {
        return "success";
    }

    public List<String> getItemList() {
        List<String> items = new ArrayList<>();
        for (String data : inAppPurchaseDataList) {
            try {
                items.add(new InAppPurchaseData(data).getProductId());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return items;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    /**
     * This stub returns an empty algorithm and has no signature list, while HMS gives the
     * algorithm and a signature for each purchase data.
     */
    public String getSignatureAlgorithm() {
        return "";
    }

    public String getContinuationToken() {
        return null;
    }

    /** Purchases placed in other ways: none here. */
    public List<String> getPlacedInappPurchaseDataList() {
        return new ArrayList<>();
    }

    public List<String> getPlacedInappSignatureList() {
        return new ArrayList<>();
    }
}
