/*
 * Holds process-wide state in static fields: onCreate stores the application Context, which
 * RequestManager and the adapters read, and setUser stores the user that getmCurrentUser returns.
 */
package com.zenberel.fixboxclient;

import android.app.Application;
import android.content.Context;

import com.zenberel.fixboxclient.bean.User;

/**
 * 应用全局数据：应用的Context和当前用户
 */
public class AppData extends Application {

    private static Context sContext;
    private static User mCurrentUser;
    /**
     * Token出错时是否跳转到登录界面（只跳转一次）
     */
    public static boolean lauchLogin = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity of the app is created, so screens can read getContext during
        // their own setup.
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static User getmCurrentUser() {
        return mCurrentUser;
    }

    public static void setUser(User user) {
        mCurrentUser = user;
    }
}
