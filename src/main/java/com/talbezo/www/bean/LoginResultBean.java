package com.talbezo.www.bean;

/**
 * 登录回调bean
 */
public class LoginResultBean {
}
