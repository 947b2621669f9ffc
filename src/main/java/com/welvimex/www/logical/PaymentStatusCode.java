/*
 * Groups error codes by thousand: 1xxx init and arguments, 2xxx product lookup, 3xxx pre-order,
 * 4xxx payment, 5xxx verification and consumption. The codes travel as decimal strings in
 * PaymentResult.errorCode.
 */
package com.welvimex.www.logical;

/**
 * errorCode 的取值。PaymentResult.status 另有含义：0 验单成功待发货，1 已支付，2 失败，3 验单失败，
 * 4 验单出错，6 待支付，9 取消。
 */
public class PaymentStatusCode {
    /**
     * These two share the numbers 1 and 0 with status values but belong to errorCode, so compare
     * each field only against its own table.
     */
    public static final int PAYMENT_SUCCESS = 1;
    public static final int ORDER_VERIFY_SUCCESS = 0;

    // 初始化与参数
    public static final int INIT_ERROR = 1001;
    public static final int ERROR_USERID = 1002;
    public static final int INAPP_INPROGRESS_ERROR = 1003;
    public static final int CLIENT_REQUEST_ERROR = 1004;

    // 商品查询
    public static final int INVENTORY_FAILED = 2001;
    public static final int INVENTORY_SKU_NOTFOUND = 2002;

    // 预订单
    public static final int PRE_ORDER_SERVER_ERROR = 3001;
    public static final int PRE_ORDER_EXCEPTION = 3002;

    // 支付
    public static final int PAYMENT_FAILED = 4001;
    public static final int PAYMENT_CANCEL = 4002;
    public static final int PAYMENT_PENDING = 4003;
    public static final int PAYMENT_PURCHASE_ISNULL = 4004;

    // 验单
    public static final int ORDER_VERIFY_SIGNATURE_ERROR = 5001;
    public static final int ORDER_VERIFY_EXCEPTION = 5002;
    public static final int ORDER_VERIFY_SERVER_ERROR = 5003;
    public static final int ORDER_CONSUME_FAILED = 5004;
    public static final int TEST_MISSORDER = 5005;
}
