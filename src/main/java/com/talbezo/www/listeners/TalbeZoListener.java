/*
 * Callbacks through which SDK operations report back: init, sign-in, bind, finish-reward, unbind
 * and logout each deliver their outcome with an ErrorBean, while closing the UI passes only a
 * UserInfoBean.
 */
package com.talbezo.www.listeners;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.UserInfoBean;

/**
 * FTA SDK 回调消息
 */

public interface TalbeZoListener {
    void onInitResult(boolean status, ErrorBean error);
    void onSignInResult(UserInfoBean userInfo , ErrorBean error);
    void onBindResult(UserInfoBean userInfo, ErrorBean error);
    void onFinishRewardServerResult(boolean status, ErrorBean error);
    void onUnbindResult(UserInfoBean userInfo , ErrorBean error);
    void onLogoutResult(boolean status, ErrorBean error);
    void onCloseUIResult(UserInfoBean userInfo);

}
