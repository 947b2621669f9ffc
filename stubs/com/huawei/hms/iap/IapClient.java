// Stand-in for the Huawei HMS In-App Purchases SDK: not the real SDK; only the members the app calls.
// Answers unpaid: the purchase screen ends cancelled (60000) and nothing is owned, unless a test set
// paidSignature (the next purchase is paid, its data carrying that signature). The catalogue is what
// the caller put in.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IapClient {
    public static final class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
        public static final int IN_APP_NONCONSUMABLE = 1;
        public static final int IN_APP_SUBSCRIPTION = 2;
    }

    public static final List<ProductInfo> catalogue = new ArrayList<>();
    /** What the user owns: purchase data (JSON). */
    public static final List<String> owned = new ArrayList<>();
    /** Set by a test: the next purchase is paid and signed with this. */
    public static String paidSignature;

    /**
     * This stub always reports ready; in HMS this call fails when, for example, no HUAWEI ID is
     * signed in or the country is not supported.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return new Task<>(new IsEnvReadyResult(), null);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        for (ProductInfo info : catalogue) {
            if (info.getPriceType() == req.getPriceType() && req.getProductIds().contains(info.getProductId())) {
                found.add(info);
            }
        }
        return new Task<>(new ProductInfoResult(found), null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        ProductInfo product = null;
        for (ProductInfo info : catalogue) {
            if (info.getPriceType() == req.getPriceType() && info.getProductId().equals(req.getProductId())) {
                product = info;
            }
        }
        if (product == null) {
            return new Task<>(null, new IapApiException(new Status(60001, "product not found", null)));
        }
        Intent screen = new Intent("com.huawei.hms.iap.PURCHASE").putExtra("returnCode", 60000);
        if (paidSignature != null) {
            String token = UUID.randomUUID().toString();
            String data;
            try {
                data = new JSONObject().put("productId", product.getProductId()).put("kind", product.getPriceType())
                        .put("orderId", "hw." + token).put("purchaseToken", token).put("purchaseState", 0)
                        .put("developerPayload", req.getDeveloperPayload()).put("price", product.getMicrosPrice() / 10000)
                        .put("currency", product.getCurrency())
                        .put("subscriptionId", product.getPriceType() == PriceType.IN_APP_SUBSCRIPTION ? "sub." + token : null)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.add(data);
            screen.putExtra("returnCode", 0).putExtra("inAppPurchaseData", data).putExtra("inAppDataSignature", paidSignature);
            paidSignature = null;
        }
        return new Task<>(new PurchaseIntentResult(new Status(0, "success", screen)), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", -1), data.getStringExtra("inAppPurchaseData"),
                data.getStringExtra("inAppDataSignature"), data.getStringExtra("signatureAlgorithm"));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (String data : owned) {
            if (read(data).getPurchaseToken().equals(req.getPurchaseToken())) {
                owned.remove(data);
                return new Task<>(new ConsumeOwnedPurchaseResult(data), null);
            }
        }
        return new Task<>(null, new IapApiException(new Status(60052, "product not owned", null)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        for (String purchase : owned) {
            if (read(purchase).getKind() == req.getPriceType()) {
                data.add(purchase);
            }
        }
        return new Task<>(new OwnedPurchasesResult(data), null);
    }

    /**
     * In this stub this gives the same list as obtainOwnedPurchases; in HMS it returns the
     * purchase history, including consumables already consumed, which this stub removes from
     * owned.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req) {
        return obtainOwnedPurchases(req);
    }

    private static InAppPurchaseData read(String json) {
        try {
            return new InAppPurchaseData(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
