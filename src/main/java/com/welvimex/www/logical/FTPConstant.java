/*
 * Holds the order states synced to the server; their name() values are the lower-case words
 * finish, fail and cancel.
 */
package com.welvimex.www.logical;

public class FTPConstant {
    /** 同步到服务端的订单状态 */
    public enum PayStatus {
        finish, fail, cancel
    }
}
