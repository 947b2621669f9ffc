package com.welvimex.www.callbacks;

/** PaymentCallback for Unity: each result as PaymentResult JSON. */
public interface PaymentCallbackForUnity {
    void onPaymentResult(String paymentResult);

    void onOrderVerifyResult(String paymentResult);
}
