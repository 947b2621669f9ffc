/*
 * Callback with two outcomes: a list of Huawei IAP ProductInfo, or an integer code and message.
 */
package com.welvimex.www.huaweiPay;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

public interface IObtainProductListener {
    void onObtain(List<ProductInfo> productsInfo);

    void onFailed(int code, String message);
}
