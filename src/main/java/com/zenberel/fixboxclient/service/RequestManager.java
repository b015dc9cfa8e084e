/*
 * Lazily builds one Volley RequestQueue from the application Context and adds requests to it,
 * optionally tagging them so a group of requests can be addressed by tag; BaseActivity passes
 * itself as that tag.
 */
package com.zenberel.fixboxclient.service;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenberel.fixboxclient.AppData;

/**
 * Volley 请求队列
 */
public class RequestManager {

    private static RequestQueue mRequestQueue;

    /**
     * Synchronized so two threads arriving first at once cannot build two queues; needs
     * AppData.onCreate to have run, since it uses AppData.getContext.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(AppData.getContext());
        }
        return mRequestQueue;
    }

    public static void addRequest(Request<?> request) {
        getRequestQueue().add(request);
    }

    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue().add(request);
    }
}
