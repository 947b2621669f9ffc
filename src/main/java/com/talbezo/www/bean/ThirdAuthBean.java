/*
 * Carries one third-party sign-in result, made of an access token, a user id, extra JSON and a
 * platform number, each with a getter and setter, and prints itself as Gson JSON.
 */
package com.talbezo.www.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * 第三方平台的认证信息
 */
public class ThirdAuthBean {
    /**
     * The serialized keys equal the field names, so the spelling acessToken is part of the JSON
     * and cannot be renamed on its own.
     */
    @SerializedName("acessToken")
    private String acessToken = "";
    @SerializedName("userId")
    private String userId = "";
    @SerializedName("extJson")
    private JSONObject extJson;
    /**
     * -1 means no platform has been set yet.
     */
    @SerializedName("platform")
    private int platform = -1;

    public ThirdAuthBean() {

    }

    public String getAcessToken() {
        return acessToken;
    }

    public void setAcessToken(String acessToken) {
        this.acessToken = acessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public JSONObject getExtJson() {
        return extJson;
    }

    public void setExtJson(JSONObject extJson) {
        this.extJson = extJson;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    @Override
    public String toString(){
        return new Gson().toJson(this);
    }
}
