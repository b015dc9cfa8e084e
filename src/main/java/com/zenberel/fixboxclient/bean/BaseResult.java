/*
 * Paging base that carries only a total count; MessageResult extends it.
 */
package com.zenberel.fixboxclient.bean;

public class BaseResult {
	/**
	 * 总数据量
	 */
	public int total;
}
