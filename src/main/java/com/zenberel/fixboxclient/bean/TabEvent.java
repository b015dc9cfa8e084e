/*
 * Event naming a tab by id; the constructor sets only tabId and leaves tabName null.
 */
package com.zenberel.fixboxclient.bean;

/**
 * 切换Tabhost条目选项卡事件
 */
public class TabEvent {

	public int tabId;
	public String tabName;

	public TabEvent(int tabId) {
		super();
		this.tabId = tabId;
	}
}
