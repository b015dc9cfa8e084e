/*
 * Gson model for an order-list response with a lighter order summary. OrderInfos.Order is separate
 * from the top-level Order: it has a string price, an icon and a double totalPrice, but no skill,
 * media or cost items, so the two cannot be swapped.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderInfos extends BaseInfo {

	public class OrderResult {
		@SerializedName("totalCount")
		public int totalCount;
		@SerializedName("orderList")
		public Order[] orderList;
	}

	/**
	 * Declared static, so it can be built without an enclosing OrderInfos.
	 */
	public static class Order implements Serializable {
		@SerializedName("skillId")
		public String skillId;
		@SerializedName("id")
		public int id;
		@SerializedName("serialId")
		public String orderId;
		@SerializedName("status")
		public int orderStatus;
		@SerializedName("startDate")
		public String orderTime;
		@SerializedName("title")
		public String orderTitle;

		@SerializedName("num")
		public int num;
		@SerializedName("userId")
		public int userId;

		/**
		 * A string that holds "0" until a value is set.
		 */
		@SerializedName("price")
		public String price = "0";

		@SerializedName("desc")
		public String desc;
		@SerializedName("statusDesc")
		public String statusDesc;

		@SerializedName("totalPrice")
		public double totalPrice;
		@SerializedName("payPrice")
		public double payPrice;
		@SerializedName("icon")
		public String icon;
		@SerializedName("transactionId")
		public int transactionId;

		@SerializedName("addressCard")
		public AddressInfo.Address address;
		@SerializedName("master")
		public MasterInfo.Master master;
	}

	@SerializedName("result")
	public OrderResult result;

}
