package com.veldarix.mobile.util;

import android.util.Log;

import java.util.Date;

public class WSLog {
    /**
     * WSNotification logs only above 10, so at 3 those lines are off.
     */
    public static int DEBUG_LEVEL = 3;

    /* To get current thread id */
    public static int getCurrentThreadId() {
        int MY_THREAD_ID = -1;
        try {
            // The long thread id is cast to int, which drops its high bits.
            MY_THREAD_ID = (int) Thread.currentThread().getId();
        } catch (Exception e) {

        }
        return MY_THREAD_ID;
    }

    /* To write info logs with TAG */
    public static void writeInfoLog(String tag, String text) {
        Log.i(tag, text);
        // Each line goes to logcat and to WriteLogs, prefixed with Date.toString() and the level.
        WriteLogs.getInstance().lock(new Date() + " [INFO][" + tag + "] " + text);
    }

    /* To write ERRor logs with TAG */
    public static void writeErrLog(String tag, String text) {
        Log.e(tag, text);
        WriteLogs.getInstance().lock(new Date() + " [ERROR][" + tag + "] " + text);
    }

    /* To write Warning logs with TAG */
    public static void writeWarnLog(String tag, String text) {
        Log.w(tag, text);
        WriteLogs.getInstance().lock(new Date() + " [WARN][" + tag + "] " + text);
    }
}
