package com.testin.agent.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Testin SDK's crash record: one crash or caught exception and when it was
 * marked.
 */
public class CrashInfo {

    /**
     * "10": a crash submitted by the synchronous report; "11": an exception reported
     * asynchronously.
     */
    private final String type;
    public final int crashType;
    public final String crashInfo;
    public final String stackInfo;
    public final long time;

    public CrashInfo(String type, int crashType, String crashInfo, String stackInfo, long time) {
        this.type = type;
        this.crashType = crashType;
        this.crashInfo = crashInfo;
        this.stackInfo = stackInfo;
        this.time = time;
    }

    public String getType() {
        return type;
    }

    /**
     * The record as JSON, the form the crash cache keeps and the reports carry.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type).put("crashType", crashType)
                .put("crashInfo", crashInfo).put("stackInfo", stackInfo).put("time", time);
    }

    public static CrashInfo fromJson(JSONObject json) throws JSONException {
        return new CrashInfo(json.getString("type"), json.getInt("crashType"),
                json.optString("crashInfo"), json.optString("stackInfo"), json.getLong("time"));
    }
}
