/*
 * Holds one Amazon store user ID and its marketplace, both fixed at construction.
 */
package com.welvimex.www.amazonpay;

/**
 * 当前亚马逊商店用户及其所在市场。
 */
public class UserIapData {
    private final String amazonUserId;
    private final String amazonMarketplace;

    public UserIapData(String amazonUserId, String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }
}
