package com.testin.agent.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Testin SDK's report builder: one report of a request, its type and content.
 */
public class ReportBuilder {

    private String type;
    private JSONObject content;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    /**
     * @return {"type": ..., "content": {...}}; unset parts are left out
     */
    public JSONObject toJson() {
        try {
            return new JSONObject().put("type", type).put("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
