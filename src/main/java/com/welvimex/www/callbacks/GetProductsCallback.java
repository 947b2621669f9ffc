/*
 * Receives a product query's result as a map keyed by product ID, or a failure with no detail.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.models.PayProduct;

import java.util.Map;

public interface GetProductsCallback {
    /** 商品ID -> 商品信息 */
    void onProductsInfo(Map<String, PayProduct> products);

    void onFailed();
}
