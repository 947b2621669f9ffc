/*
 * Callback with two outcomes: a Huawei IAP ConsumeOwnedPurchaseResult, or an integer code and
 * message.
 */
package com.welvimex.www.huaweiPay;

import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;

public interface IConsumeOwnedPurchaseListener {
    void onConsume(ConsumeOwnedPurchaseResult result);

    void onFailed(int code, String message);
}
