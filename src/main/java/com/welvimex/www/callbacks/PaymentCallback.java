/*
 * A two-stage purchase callback: first the store's payment outcome, then the server's verification
 * of the same order.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.logical.PaymentResult;

public interface PaymentCallback {
    /** 支付结果 */
    void onPaymentResult(PaymentResult paymentResult);

    /** 服务端验单结果 */
    void onOrderVerifyResult(PaymentResult paymentResult);
}
