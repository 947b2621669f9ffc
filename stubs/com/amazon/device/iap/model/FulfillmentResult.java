// Stand-in for the Amazon In-App Purchasing SDK: not the real SDK; only the members the app calls.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
