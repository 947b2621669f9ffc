/*
 * Callbacks TalbeZoLogical gives the registered login screen.
 */
package com.talbezo.www.ui;

public interface IAuthView
{
    void onViewAuthResult(boolean isSuccess, int ResultCode);
    void onViewBindResult(boolean isSuccess, int ResultCode);
    void onBindAgainView();//绑定的平台，已存在于其他账号中
}
