package com.talbezo.www.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user as the host gets it (the stored login JSON). It travels in a Bundle.
 */
public class UserInfoBean implements Serializable {
    @SerializedName(value = "appUserId", alternate = "app_user_id")
    private String appUserId;
    private String name;
    @SerializedName(value = "accountRelated", alternate = "account_related")
    private List<AccountRelated> accountRelated;

    public String getAppUserId() {
        return appUserId;
    }

    public String getName() {
        return name;
    }

    public List<AccountRelated> getAccountRelated() {
        return accountRelated;
    }

    /**
     * One platform account bound to the user.
     */
    public static class AccountRelated implements Serializable {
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
