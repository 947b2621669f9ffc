/*
 * Gson-bound holder for the list of platform accounts linked to the account that already holds a
 * requested platform account.
 */
package com.talbezo.www.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The account that already holds the platform account a bind asked for.
 */
public class ConflictUserInfoBean {
    /**
     * Gson accepts either key; if both are present, the value read last wins.
     */
    @SerializedName(value = "accountRelated", alternate = "account_related")
    private List<AccountRelated> accountRelated;

    public List<AccountRelated> getAccountRelated() {
        return accountRelated;
    }

    public static class AccountRelated {
        /**
         * An Integer, so a missing platform stays null instead of 0; its values are the Platform
         * index numbers.
         */
        private Integer platform;
        private String name;

        public Integer getPlatform() {
            return platform;
        }

        public String getName() {
            return name;
        }
    }
}
