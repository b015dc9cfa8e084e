package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK's initializer: the stand-in search needs no set-up.
 */
public class SDKInitializer {

    /**
     * Does nothing in this stub, unlike the Baidu Map SDK, which sets up its engine here.
     */
    public static void initialize(Context context) {
    }
}
