/*
 * Gates logging behind the static openLog switch; every level method writes its message under one
 * fixed tag through Log.e, and printStackTrace logs an exception's message and stack trace.
 */
package com.ad;

import android.content.Context;
import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static boolean openLog = true;

    /**
     * 初始化日志
     */
    public static void initLog(Context context) {
        // Only re-enables logging; the context argument is not read.
        openLog = true ;
    }

    public static void i(String msg) {
        if (openLog) {
            android.util.Log.e(TAG, msg);
        }

    }

    public static void e(String msg) {
        if (openLog) {
            android.util.Log.e(TAG, msg);
        }

    }

    public static void w(String msg) {
        if (openLog) {
            android.util.Log.e(TAG, msg);
        }

    }

    public static void d(String msg) {
        if (openLog) {
            android.util.Log.e(TAG, msg);
        }

    }

    public static void v(String msg) {
        if (openLog){
            Log.e(TAG, msg);
        }

    }


    /**
     * A null exception does nothing; with openLog on, a null message returns before any output,
     * while with openLog off the Log calls are skipped but the trace is still printed.
     */
    public static void printStackTrace(Exception ex) {
        if (ex != null) {
            if (ex.getStackTrace() == null)
                return;
            if (openLog) {
                if (ex.getMessage() == null)
                    return;

                Log.e(TAG, ex.getMessage());
                Log.e(TAG, Log.getStackTraceString(ex));
            }
            ex.printStackTrace();
        }
    }
}
