/*
 * Returns products to a Unity host as key and value arrays inside one JSON string.
 */
package com.welvimex.www.callbacks;

public interface UntiyGetProductsCallback {
    /** {"keys": [...], "values": [...]} */
    void onProductsInfo(String products);

    void onFailed();
}
