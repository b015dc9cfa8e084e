/*
 * One untyped callback, so callers must agree on what arg holds.
 */
package com.zenberel.fixboxclient.listener;

public interface CallBackListener {

    void callback(Object arg);

}
