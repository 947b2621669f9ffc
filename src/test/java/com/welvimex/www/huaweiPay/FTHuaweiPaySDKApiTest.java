package com.welvimex.www.huaweiPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;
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
public class FTHuaweiPaySDKApiTest {
    /** The host hands its activity results to the payment SDK. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            WELVIMEX.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private final FTHuaweiPaySDKApi api = FTHuaweiPaySDKApi.getInstance();
    private final List<String> inits = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        IapClient.catalogue.clear();
        IapClient.owned.clear();
        IapClient.paidSignature = null;
        IapClient.catalogue.add(new ProductInfo("coin", IapClient.PriceType.IN_APP_CONSUMABLE, 990000, "EUR", "Coin", "A coin"));
        IapClient.catalogue.add(new ProductInfo("month", IapClient.PriceType.IN_APP_SUBSCRIPTION, 4990000, "EUR", "Month", "One month"));
        // the init result is reported once per process
        Field reported = AFtPaySDK.class.getDeclaredField("isCallback");
        reported.setAccessible(true);
        reported.set(null, false);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        WELVIMEX.init(activity, "100009", inits::add);
        api.init(activity);
        api.updateUserId("u-huawei");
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
    public void getProductItemsInfoGivesBothKinds() throws Exception {
        final List<Map<String, PayProduct>> got = new ArrayList<>();
        api.getProductItemsInfo(activity, new ArrayList<>(Arrays.asList("coin", "")), new ArrayList<>(Arrays.asList("month")), new GetProductsCallback() {
            public void onProductsInfo(Map<String, PayProduct> products) {
                got.add(products);
            }

            public void onFailed() {
            }
        });
        idle();
        assertEquals(1, got.size());
        assertEquals(2, got.get(0).size());
        assertEquals("0.99", got.get(0).get("coin").getJSONObject().getString("price"));
        assertEquals("EUR 4.99", got.get(0).get("month").getJSONObject().getString("currencySymbol"));
    }
}
