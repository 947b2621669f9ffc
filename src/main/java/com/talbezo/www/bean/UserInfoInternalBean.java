/*
 * Bundles the state of one login or bind request: the user profile, the third-party auth result,
 * where the request came from, which entrance it started on, the target platform number, and
 * whether it runs through the UI. It is a plain holder with one getter and one setter per field
 * and no checks.
 */
package com.talbezo.www.bean;

import com.talbezo.www.context.AuthConstant;

import java.io.Serializable;

/**
 * 内部使用的用户信息bean
 */
public class UserInfoInternalBean implements Serializable{
    /**
     * This and thirdAuthBean stay null until their setters run, so readers must check them.
     */
    private UserInfoBean userInfoBean;

    private ThirdAuthBean thirdAuthBean;

    /**
     * 请求来源
     */
    private AuthConstant.SdkType sdkType;

    /**
     * 来源屏
     */
    private AuthConstant.Entrance entrance;

    /**
     * 要登录的第三方平台
     */
    private int platform;

    /**
     * 是否为UI登录
     */
    private boolean isUI;

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public ThirdAuthBean getThirdAuthBean() {
        return thirdAuthBean;
    }

    public void setThirdAuthBean(ThirdAuthBean thirdAuthBean) {
        this.thirdAuthBean = thirdAuthBean;
    }

    public AuthConstant.SdkType getSdkType() {
        return sdkType;
    }

    public void setSdkType(AuthConstant.SdkType sdkType) {
        this.sdkType = sdkType;
    }

    public AuthConstant.Entrance getEntrance() {
        return entrance;
    }

    public void setEntrance(AuthConstant.Entrance entrance) {
        this.entrance = entrance;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * platform defaults to 0 and is stored without any range check.
     */
    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public boolean isUI() {
        return isUI;
    }

    public void setUI(boolean UI) {
        isUI = UI;
    }
}
