/*
 * Data bundle for a feedback event about a master, with the order serial number and total price.
 */
package com.zenberel.fixboxclient.bean;

public class FeedBackEvent {
	public MasterInfo.Master master;
	public int masterId;
	public String firstName;
	public String orderId;/* 流水号 */

	public int price;/* 订单总价 */
}
