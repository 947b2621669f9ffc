package com.jalmenex.www.base;

/**
 * 描述本类主要功能：
 *     SDK 初始化配置信息
 */

public abstract class AbstractConfigOptions {

    //日志开关，请不要在正式版本中使用
    public boolean isDebug;
}
