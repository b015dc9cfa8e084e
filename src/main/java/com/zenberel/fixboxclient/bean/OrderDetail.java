/*
 * Gson model for an order-detail response carrying one full Order as its result.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class OrderDetail extends BaseInfo {
	@SerializedName("result")
	public Order result;
}
