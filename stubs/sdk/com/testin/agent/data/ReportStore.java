package com.testin.agent.data;

import android.content.Context;

import com.testin.agent.base.Logger;
import com.testin.agent.report.ReportBuilder;
import com.testin.agent.util.CrashCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the Testin SDK's report store: hands out the oldest crash of the crash cache as a
 * report to send along, and marks it sent (dropped from the cache) or failed.
 */
public class ReportStore {

    private final Context context;
    /**
     * The cache line of the report getCachedReport handed out.
     */
    private String cachedLine;

    public ReportStore(Context context) {
        this.context = context;
    }

    /**
     * @return the oldest cached crash as a report, or null when the cache is empty
     */
    public ReportBuilder getCachedReport() {
        List<String> lines = CrashCache.load(context);
        if (lines.isEmpty()) {
            return null;
        }
        cachedLine = lines.get(0);
        try {
            CrashInfo info = CrashInfo.fromJson(new JSONObject(cachedLine));
            ReportBuilder report = new ReportBuilder();
            if ("10".equals(info.getType())) {
                report.setType("submit");
                report.setContent(CrashCache.toSubmitContent(info));
            } else {
                report.setType("exception");
                report.setContent(CrashCache.toExceptionContent(info));
            }
            return report;
        } catch (JSONException e) {
            Logger.error("ReportStore", "Unreadable cached crash: " + e);
            return null;
        }
    }

    /**
     * Drops the sent report from the cache.
     *
     * @param which -1 (the only value the SDK passes): the report getCachedReport handed out
     */
    public void markSent(int which) {
        List<String> lines = CrashCache.load(context);
        lines.remove(cachedLine);
        CrashCache.store(context, lines);
    }

    /**
     * Moves the failed report behind the other cached crashes, so the next report carries another.
     *
     * @param which -1 (the only value the SDK passes): the report getCachedReport handed out
     */
    public void markFailed(int which) {
        List<String> lines = CrashCache.load(context);
        if (lines.remove(cachedLine)) {
            lines.add(cachedLine);
        }
        CrashCache.store(context, lines);
    }
}
