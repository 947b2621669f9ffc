package com.welvimex.www.huaweiPay;

import java.util.List;

public interface IObtainOwnedPurchasesListener {
    /** @param inAppPurchaseDatas the owned purchases, each as InAppPurchaseData JSON */
    void onObtain(List<String> inAppPurchaseDatas);

    void onFailed(int code, String message);
}
