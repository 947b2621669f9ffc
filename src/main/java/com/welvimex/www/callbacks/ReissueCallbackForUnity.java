/*
 * String form of ReissueCallback for a Unity host, with the orders wrapped in one JSON object.
 */
package com.welvimex.www.callbacks;

public interface ReissueCallbackForUnity {
    /** {"target": [PaymentResult JSON, ...]} */
    void onReissueVerifyResult(String orders);
}
