/*
 * Payment callback passing an int type and an untyped argument.
 */
package com.zenberel.fixboxclient.listener;

public interface PayListener {

    void onCallBack(int type, Object arg);

}
