package com.ftcomm.www.ftlog;

import android.util.Log;

public class FtServerLog {

    /** Writes one log line: tag, then key and message. */
    public static void i(String tag, String key, String msg) {
        Log.i("FtServerLog", tag + " " + key + ": " + msg);
    }
}
