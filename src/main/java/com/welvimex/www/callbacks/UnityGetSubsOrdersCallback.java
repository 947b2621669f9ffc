/*
 * Returns subscription orders to a Unity host as JSON text, or an error code string on failure.
 */
package com.welvimex.www.callbacks;

public interface UnityGetSubsOrdersCallback {
    /** {"target": [...]}，没有订阅时为空字符串 */
    void onSuccess(String orders);

    void onFailed(String errorCode);
}
