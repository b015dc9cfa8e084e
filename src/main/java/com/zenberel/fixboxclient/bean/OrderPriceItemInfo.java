/*
 * Gson model for a response whose result is an array of OrderPriceItem groups.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class OrderPriceItemInfo extends BaseInfo {
	@SerializedName("result")
	public OrderPriceItem[] result;
}
