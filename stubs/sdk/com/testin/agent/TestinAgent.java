package com.testin.agent;

import android.content.Context;

import com.testin.agent.crash.CrashHandler;

/**
 * Stand-in for the Testin crash SDK's entry point: installs the SDK's CrashHandler as the default
 * uncaught-exception handler.
 */
public class TestinAgent {

    /**
     * @param appKey the Testin app key; the stand-in's reports do not carry it
     */
    public static void init(Context context, String appKey) {
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context.getApplicationContext()));
    }
}
