package com.welvimex.www.amazonpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.models.PayProduct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FTAmazonPaySDKApiTest {
    private final FTAmazonPaySDKApi api = FTAmazonPaySDKApi.getInstance();
    private final List<String> inits = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PurchasingService.catalogue.clear();
        PurchasingService.owned.clear();
        PurchasingService.paidNext = false;
        PurchasingService.catalogue.put("gem", new Product("gem", ProductType.CONSUMABLE, "USD 1.99", "Gem", "A gem"));
        PurchasingService.catalogue.put("vip", new Product("vip", ProductType.SUBSCRIPTION, "USD 4.99", "VIP", "Monthly VIP"));
        // the init result is reported once per process
        Field reported = AFtPaySDK.class.getDeclaredField("isCallback");
        reported.setAccessible(true);
        reported.set(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WELVIMEX.init(activity, "100009", inits::add);
        api.init(activity);
        api.updateUserId("u-amazon");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initReportsSuccess() {
        assertEquals(Arrays.asList("1"), inits);
    }

    @Test
    public void getProductItemsInfoGivesTheCatalogueEntries() throws Exception {
        final List<Map<String, PayProduct>> got = new ArrayList<>();
        api.getProductItemsInfo(activity, new ArrayList<>(Arrays.asList("gem", "nope")), new ArrayList<>(Arrays.asList("vip")), new GetProductsCallback() {
            public void onProductsInfo(Map<String, PayProduct> products) {
                got.add(products);
            }

            public void onFailed() {
            }
        });
        idle();
        assertEquals(1, got.size());
        assertEquals(2, got.get(0).size());
        assertEquals("USD 1.99", got.get(0).get("gem").getJSONObject().getString("price"));
        assertEquals("Monthly VIP", got.get(0).get("vip").getJSONObject().getString("desc"));
    }
}
