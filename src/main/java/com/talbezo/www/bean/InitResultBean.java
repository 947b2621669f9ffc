package com.talbezo.www.bean;

/**
 * 初始化回调bean
 */
public class InitResultBean {
}
