// Stand-in for the Huawei HMS In-App Purchases SDK: not the real SDK; only the members the app calls.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
