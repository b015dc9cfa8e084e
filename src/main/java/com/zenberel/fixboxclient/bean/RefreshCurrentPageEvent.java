package com.zenberel.fixboxclient.bean;

/**
 * 当前页面刷新事件
 */
public class RefreshCurrentPageEvent {
}
