/*
 * Gson model for one advert. AdvertInfo and AdvertResult wrap the advert array and count; they
 * have no SerializedName tags, so Gson matches them by field name.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class Advert {
	
	public class AdvertInfo extends BaseInfo{
		public AdvertResult result;
	}
	
	public class AdvertResult{
		public int totalCount;
		public Advert[] advertList;
	}

	@SerializedName("id")
	public int id;
	@SerializedName("title")
	public String title;
	@SerializedName("desc")
	public String desc;
	@SerializedName("pic")
	public String pic;
	@SerializedName("target")
	public String target;
	@SerializedName("type")
	public int type;
}
