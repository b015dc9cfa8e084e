package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK: there is no push service, so starting it does nothing.
 */
public class PushManager {

    /**
     * @param loginType 0: log in with the API key
     */
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
