/*
 * Builds log tags with a common prefix and logs through android.util.Log, turning a null message
 * into the text "null".
 */
package com.zenberel.fixboxlib.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    private static final String LOG_PREFIX = "fixbox_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        // The tag is cut to 23 characters; fixbox_ takes 7, so a class name of 20 letters keeps
        // only its first 16.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * message 可以为 null（例如 VolleyError.getMessage()）
     */
    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
