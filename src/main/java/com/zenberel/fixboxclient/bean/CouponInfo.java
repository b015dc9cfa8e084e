/*
 * Gson model for a coupon-list response whose result carries a Coupon array and a total count.
 * Dates and the price arrive as strings and stay unparsed here. Coupon is Serializable so one
 * coupon can be passed along.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouponInfo extends BaseInfo{

	public class CouponResult{
		
		@SerializedName("coupons")
		public Coupon[] coupons;
		
		@SerializedName("totalCount")
		public int totalCount;
		
	}
	
	public class Coupon implements Serializable{
		
		@SerializedName("userId")
		public int userId;
		
		@SerializedName("startDate")
		public String startDate;
		
		@SerializedName("endDate")
		public String endDate;
		
		@SerializedName("price")
		public String price;
		
		@SerializedName("id")
		public int id;
		
		@SerializedName("type")
		public int type;
		
		@SerializedName("transactionId")
		public int transactionId;
		
		@SerializedName("title")
		public String title;
		
		@SerializedName("validStatus")
		public int validStatus;
		
		@SerializedName("useDate")
		public String useDate;
		
	}
	
	@SerializedName("result")
	public CouponResult result;
	
}
