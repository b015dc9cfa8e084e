/*
 * Serializable cost line of an order, with its price, quantity and type and the order and part
 * ids; it also inherits the BaseInfo fields.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CostItem extends BaseInfo implements Serializable{
	
	@SerializedName("id")
	public int id;
	@SerializedName("price")
	public int price;
	@SerializedName("title")
	public String title;
	@SerializedName("orderId")
	public int orderId;
	@SerializedName("partId")
	public int partId;
	@SerializedName("type")
	public int type;
	@SerializedName("num")
	public int num;
	
}
