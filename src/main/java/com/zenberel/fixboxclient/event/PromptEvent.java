package com.zenberel.fixboxclient.event;

/**
 * @description：有通知事件
 */
public class PromptEvent {
}
