/*
 * Gson model for an address-list response. It holds the BaseInfo envelope plus a result with an
 * array of Address entries and a total count sent as a string. Address is Serializable and is
 * reused by both Order types for their address cards.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressInfo extends BaseInfo{

	public class AddressResult{
		@SerializedName("addressList")
		public Address[] addressList;
		@SerializedName("totalCount")
		public String totalCount;
	}

	public class Address implements Serializable{

		
		/**
		 * Read from the JSON key "gander" into gender.
		 */
		@SerializedName("gander")
		public boolean gender;
		
		@SerializedName("userId")
		public int userId;
		
		@SerializedName("mark")
		public String mark;
		
		@SerializedName("address1")
		public String address1;
		
		@SerializedName("address2")
		public String address2;
		
		@SerializedName("contact")
		public String contact;
		@SerializedName("nickName")
		public String nickName;
		
		@SerializedName("id")
		public int id;
		
		@SerializedName("longitude")
		public double longitude;
		
		@SerializedName("latitude")
		public double latitude;
		
		@SerializedName("tag")
		public String tag;
		
	}
	
	@SerializedName("result")
	public AddressResult result;
	
}
