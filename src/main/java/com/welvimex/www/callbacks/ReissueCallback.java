/*
 * Reports the outcome of re-verifying locally kept orders, all in one list.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.logical.PaymentResult;

import java.util.ArrayList;

public interface ReissueCallback {
    /** 补单验证结果；被拒绝或没有订单时为 null */
    void onReissueVerifyResult(ArrayList<PaymentResult> orders);
}
