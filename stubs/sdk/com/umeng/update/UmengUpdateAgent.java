package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Umeng update SDK: there is no update server, so every check finds that the
 * installed version is the latest.
 */
public class UmengUpdateAgent {

    /**
     * Check at launch: no update, and a silent check tells the user nothing.
     */
    public static void update(Context context) {
    }

    /**
     * Check asked for by the user: tells them the installed version is the latest.
     */
    public static void forceUpdate(Context context) {
        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
