/*
 * Delivers the server verification results for a batch of orders in one list.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.logical.PaymentResult;

import java.util.ArrayList;

public interface ListVerifyCallback {
    void onOrderVerifyResult(ArrayList<PaymentResult> results);
}
