/*
 * Wraps android.util.Log and Toast so that every call does nothing unless the static debug flag is
 * set. The flag is process-wide and set by each tracker built with a config, so the latest one
 * wins. Most methods use the fixed tag; the two-string overloads take a caller tag.
 */
package com.jalmenex.www.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * LogUtil 日志操作
 */

public class LogUtil {
    private static String TAG = "FtaTrack";
    /**
     * Defaults to false, so nothing prints before a tracker has been constructed.
     */
    private static boolean debug;

    public static void e(String content){
        if(!isDebug()){
            return;
        }
        Log.e(TAG,content);
    }

    public static void e(Throwable t){
        if(!isDebug()){
            return;
        }
        Log.e(TAG,t.getMessage(),t);
    }

    public static void e(String content,Throwable t){
        if(!isDebug()){
            return;
        }
        Log.e(TAG,content,t);
    }

    public static void e(String tag,String content){
        if(!isDebug()){
            return;
        }
        Log.e(tag,content);
    }

    public static void i(String content,Throwable t){
        if(!isDebug()){
            return;
        }
        Log.i(TAG,content,t);
    }

    public static void d(String content){
        if(!isDebug()){
            return;
        }
        Log.d(TAG,content);
    }

    public static void d(String tag,String content){
        if(!isDebug()){
            return;
        }
        Log.d(tag,content);
    }


    public static void i(String content) {
        if(!isDebug()){
            return;
        }
        Log.i(TAG,content);
    }

    public static void i(String tag,String content){
        if(!isDebug()){
            return;
        }
        Log.i(tag,content);
    }

    /**
     * Both print and sendMessageReceiver only forward to info logging with the fixed tag.
     */
    public static void print(String content) {
        i(content);
    }

    /**
     * Messages for the host's debug view; like the other logs, only when debug is on.
     */
    public static void sendMessageReceiver(String content) {
        i(content);
    }

    public static void showToast(Context context, String content) {
        // A null context is skipped just like the debug-off case.
        if(!isDebug() || context == null){
            return;
        }
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

}
