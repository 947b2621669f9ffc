// Stand-in for the Amazon In-App Purchasing SDK: not the real SDK; only the members the app calls.
// Answers unpaid: a purchase ends FAILED (the user cancelled) unless a test set paidNext. The catalogue
// is what the caller put in. Responses reach the listener on the main thread, as the real ones do; the
// purchase answer comes a second later (the user on the purchase screen).
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    /** The app's products by sku. */
    public static final Map<String, Product> catalogue = new LinkedHashMap<>();
    /** Receipts the user owns (consumables until fulfilled). */
    public static final List<Receipt> owned = new ArrayList<>();
    /** Set by a test: the next purchase is paid. */
    public static boolean paidNext;
    public static final UserData user = new UserData("amzn1.account.tester", "US");
    private static final Set<Receipt> reported = new HashSet<>();
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        post(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user));
            }
        });
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> found = new HashMap<>();
        final Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                found.put(sku, catalogue.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable));
            }
        });
        return id;
    }

    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        Product product = catalogue.get(sku);
        Receipt receipt = null;
        PurchaseResponse.RequestStatus status;
        if (product == null) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (!paidNext) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else {
            receipt = new Receipt(UUID.randomUUID().toString(), sku, product.getProductType());
            owned.add(receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        }
        paidNext = false;
        final PurchaseResponse response = new PurchaseResponse(id, user, receipt, status);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPurchaseResponse(response);
                }
            }
        }, 1000);
        return id;
    }

    /** reset: every owned receipt; otherwise only those not reported before. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final List<Receipt> receipts = new ArrayList<>();
        for (Receipt receipt : owned) {
            if (reset || !reported.contains(receipt)) {
                receipts.add(receipt);
            }
        }
        reported.addAll(receipts);
        post(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, user, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false));
            }
        });
        return id;
    }

    /** A fulfilled consumable is used up. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        for (Receipt receipt : new ArrayList<>(owned)) {
            if (receipt.getReceiptId().equals(receiptId) && result == FulfillmentResult.FULFILLED
                    && receipt.getProductType() == ProductType.CONSUMABLE) {
                owned.remove(receipt);
            }
        }
    }

    private static void post(Runnable r) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
