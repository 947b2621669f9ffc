/*
 * Carries the JSON body of a login response through Gson: profile fields, bind identifiers, a
 * session id and the list of linked third-party accounts. Multiword fields give a camelCase
 * primary key and a snake_case alternate. Both spellings are read, and only the camelCase one is
 * written. Missing keys leave object fields null and first_bind_reward false. The nested
 * AccountRelated is also the element type of the account lists in ResponseBind and ResponseUnBind.
 */
package com.talbezo.www.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseLogin {
    @Expose
    private String name;
    @Expose
    private String avatar;

    //绑定相关信息
    @SerializedName(value = "bettaId", alternate = "betta_id")
    @Expose(deserialize = true, serialize = false)
    private String betta_id;
    @SerializedName(value = "appUserId", alternate = "app_user_id")
    @Expose
    private String app_user_id;
    @SerializedName(value = "gameId", alternate = "game_id")
    @Expose
    private String game_id;
    /**
     * A primitive boolean, so an absent key or a JSON null leaves it false, which cannot be told
     * apart from an explicit false.
     */
    @SerializedName(value = "firstBindReward", alternate = "first_bind_reward")
    @Expose
    private boolean first_bind_reward;
    @SerializedName(value = "userType", alternate = "user_type")
    @Expose
    private Integer user_type;
    @SerializedName(value = "lastLoginPlatform", alternate = "last_login_platform")
    @Expose
    private Integer last_login_platform;
    /**
     * Stored as a 32-bit Integer; a number beyond int range or with a fraction makes Gson's parse
     * fail.
     */
    @SerializedName(value = "lastLoginTime", alternate = "last_login_time")
    @Expose
    private Integer last_login_time;
    /**
     * Gson builds each element as the nested AccountRelated; an empty JSON array gives an empty
     * list, and an absent key leaves null.
     */
    @SerializedName(value = "accountRelated", alternate = "account_related")
    @Expose
    private List<AccountRelated> account_related;
    /**
     * Of the three response types, only this one carries a session id.
     */
    @SerializedName(value = "sessionId", alternate = "session_id")
    @Expose
    private String session_id;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getBetta_id() {
        return betta_id;
    }

    public void setBetta_id(String betta_id) {
        this.betta_id = betta_id;
    }

    public String getApp_user_id() {
        return app_user_id;
    }

    public void setApp_user_id(String app_user_id) {
        this.app_user_id = app_user_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getUser_type() {
        return user_type;
    }

    public void setUser_type(Integer user_type) {
        this.user_type = user_type;
    }

    public Integer getLast_login_platform() {
        return last_login_platform;
    }

    public void setLast_login_platform(Integer last_login_platform) {
        this.last_login_platform = last_login_platform;
    }

    public Integer getLast_login_time() {
        return last_login_time;
    }

    public void setLast_login_time(Integer last_login_time) {
        this.last_login_time = last_login_time;
    }

    /**
     * Hands back the stored list itself, so changes made by the caller affect this object.
     */
    public List<AccountRelated> getAccount_related() {
        return account_related;
    }

    public void setAccount_related(List<AccountRelated> account_related) {
        this.account_related = account_related;
    }

    public boolean isFirst_bind_reward() {
        return first_bind_reward;
    }

    public void setFirst_bind_reward(boolean first_bind_reward) {
        this.first_bind_reward = first_bind_reward;
    }

    /**
     * Holds one linked third-party account; the account lists in ResponseBind and ResponseUnBind
     * reuse this class, so field changes here alter their parsing too.
     */
    public static class AccountRelated {
        @Expose
        private Integer platform;//绑定的第三方登录平台
        @Expose
        private String avatar;
        @Expose
        private String email;
        @Expose
        private String name;
        /**
         * createdAt and updatedAt are Integer, so a missing key stays null and a value outside int
         * range fails the parse.
         */
        @SerializedName(value = "createdAt", alternate = "created_at")//绑定时间
        @Expose
        private Integer created_at;
        @SerializedName(value = "updatedAt", alternate = "updated_at")//更新时间
        @Expose
        private Integer updated_at;

        public Integer getPlatform() {
            return platform;
        }

        public void setPlatform(Integer platform) {
            this.platform = platform;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


        public Integer getCreated_at() {
            return created_at;
        }

        public void setCreated_at(Integer created_at) {
            this.created_at = created_at;
        }

        public Integer getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(Integer updated_at) {
            this.updated_at = updated_at;
        }

    }
}
