/*
 * Gson model for a single-media response. Its inner Media mirrors the top-level Media bean without
 * desc, and it is a distinct type, so neither can be assigned to the other.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaInfo extends BaseInfo {
	
	public class Media  implements Serializable{
		
		@SerializedName("id")
		public int id;
		@SerializedName("url")
		public String url;
		@SerializedName("type")
		public int type;
		@SerializedName("duration")
		public int duration;
		@SerializedName("thumbnailUrl")
		public String thumbnailUrl;
	}

	@SerializedName("result")
	public Media result;
}
