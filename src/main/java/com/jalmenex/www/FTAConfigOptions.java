package com.jalmenex.www;

import com.jalmenex.www.base.AbstractConfigOptions;

/**
 * FTA 统计SDK的配置信息，在启动统计SDK时传入
 *
 */
public class FTAConfigOptions extends AbstractConfigOptions {
    /**
     * true   打开SDK端的调试日志
     * false  关闭SDK端的调试日志
     * 注意：请不要在正式环境中开启 Log
     * @param isDebug
     * @return 返回更新后的配置
     * @deprecated 请使用 {@link #isDebug(boolean)}
     */
    @Deprecated
    public FTAConfigOptions enableLog(boolean isDebug) {
        return isDebug(isDebug);
    }

    /**
     * true   打开SDK端的调试日志
     * false  关闭SDK端的调试日志
     * 注意：请不要在正式环境中开启 Log
     * @param isDebug
     * @return 返回更新后的配置
     */
    public FTAConfigOptions isDebug(boolean isDebug) {
        // Read only when an SDK instance is constructed, so changing it after start does not
        // change logging or the stored sdk_debug value.
        this.isDebug = isDebug;
        return this;
    }

}
