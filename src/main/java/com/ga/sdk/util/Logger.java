package com.ga.sdk.util;

import android.util.Log;

/**
 * Writes to Android's log, tagged with the simple name of the class it was made for.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getInstance(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void v(String message) {
        Log.v(tag, message);
    }

    public void e(String message, Throwable tr) {
        Log.e(tag, message, tr);
    }

}
