/*
 * Contract for the payment API offered both to native callers and to Unity bridges. Purchases,
 * product queries and reissue each come in two forms: one with callback objects and one whose
 * callbacks receive JSON text, with product IDs also passed as JSON strings in the Unity form.
 */
package com.welvimex.www.api;

import android.app.Activity;

import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.ReissueCallback;
import com.welvimex.www.callbacks.ReissueCallbackForUnity;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.callbacks.UntiyGetProductsCallback;

import java.util.List;

public interface IFTPSdkApi {
    /**
     * Results arrive through two callbacks: onPaymentResult for the purchase itself and
     * onOrderVerifyResult for its verification.
     */
    void pay(Activity activity,String itemId, String finalItemType, int basePrice, String extData,PaymentCallback payCallback);

    /**
     * Same flow as the other pay method, but each result reaches the caller as a JSON string.
     */
    void pay(Activity act,String itemId, String finalItemType, int basePrice, String extData,PaymentCallbackForUnity payCallback);

    void getProductItemsInfo(final Activity activity, final List<String> inAppIds, final List<String> subsIds, final GetProductsCallback productCallback);//谷歌：查询商户内商品项的信息  亚马逊：获取指定商品的信息

    /**
     * inAppIds and subsIds are JSON strings that AFtPaySDKApi converts into lists before querying.
     */
    void getProductItemsInfo(Activity activity, String inAppIds, String subsIds, UntiyGetProductsCallback callback);

    /**
     * productType is part of the signature, but the shown implementation does not read it.
     */
    void getProductItems(final Activity activity, final List<String> productIds, final String productType, final GetProductsCallback productCallback);

    void getProductItems(Activity activity, String productIds, String productType, UntiyGetProductsCallback callback);

    void getSubsOrders(Activity activity, UnityGetSubsOrdersCallback callback);//服务器获取用户已经订阅的项目信息

    @Deprecated
    void getSubsOrdersInGoogleAccount(Activity activity, UnityGetSubsOrdersCallback callback); //谷歌，获取用户账号内已经订阅且未过期的项目信息

    void getSubsOrdersInAccount(Activity activity, UnityGetSubsOrdersCallback callback); //亚马逊获取商户内的所有订阅项的信息

    void reissuePurchase(Activity activity,ReissueCallback callback);//向服务器补发丢失的订单

    void reissuePurchase(Activity activity,ReissueCallbackForUnity callback);

    /**
     * In AFtPaySDKApi, an empty or null id leaves the current user unchanged.
     */
    void updateUserId(String userId);

    /**
     * consume is passed to the SDK unchanged together with the product id.
     */
    void finishProduct(String productId, boolean consume);
}
