package com.testin.agent.util;

import android.content.Context;

/**
 * Stand-in for the Testin SDK's app helper: the timeout of a crash report request.
 */
public class AppUtils {

    private static final int REPORT_TIMEOUT_MS = 15000;

    public static int getTimeout(Context context) {
        return REPORT_TIMEOUT_MS;
    }
}
