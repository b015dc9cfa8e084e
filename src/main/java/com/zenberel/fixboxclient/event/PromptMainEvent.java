package com.zenberel.fixboxclient.event;

/**
 * @description：有通知事件
 */
public class PromptMainEvent {

    //通知的个数
    public int num;
}
