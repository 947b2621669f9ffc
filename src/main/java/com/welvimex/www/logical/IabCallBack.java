package com.welvimex.www.logical;

/** Results of one purchase from the platform SDK. */
public interface IabCallBack {
    void onPaymentResult(PaymentResult result);

    void onOrderVerifyResult(PaymentResult result);
}
