package com.jalmenex.www.thirdsdk;

/**
 * 描述本类主要功能：
 *      第三方 SDK 的配置
 */

public class FTAThirdConfigOptions {
}
