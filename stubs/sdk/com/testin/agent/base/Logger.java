package com.testin.agent.base;

import android.util.Log;

/**
 * Stand-in for the Testin SDK's logger: writes to the Android log.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
