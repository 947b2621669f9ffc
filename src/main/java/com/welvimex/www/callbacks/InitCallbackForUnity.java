/*
 * Reports the init result to a Unity host as a string code, not a boolean.
 */
package com.welvimex.www.callbacks;

public interface InitCallbackForUnity {
    /** "1" 成功，"0" 失败 */
    void onInitResult(String result);
}
