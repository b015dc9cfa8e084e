package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the Testin SDK's exception helper: the stack trace as text, and the time a report
 * was marked.
 */
public class ExceptionUtils {

    private static volatile long markedTime;

    /**
     * Marks the time of a report: the given time, or now when null.
     */
    public static void markTime(Long time) {
        markedTime = time != null ? time : System.currentTimeMillis();
    }

    public static long getMarkedTime() {
        return markedTime;
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
