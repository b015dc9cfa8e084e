package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Testin SDK's network helper: whether the device is online, and the report URLs,
 * under the base URL of the system property testin.base_url.
 */
public class NetworkUtils {

    private static final String DEFAULT_BASE_URL = "http://crash.testin.example";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String buildUrl(String path) {
        return System.getProperty("testin.base_url", DEFAULT_BASE_URL) + path;
    }
}
