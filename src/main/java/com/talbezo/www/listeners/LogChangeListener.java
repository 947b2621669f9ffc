package com.talbezo.www.listeners;

/**
 * log record
 */
public interface LogChangeListener {
    /**
     * 添加日志
     */
    void addLog(String log);
}
