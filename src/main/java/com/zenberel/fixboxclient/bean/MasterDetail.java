/*
 * Gson model for a single-master response, reusing MasterInfo.Master as its result.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class MasterDetail extends BaseInfo{
	
	@SerializedName("result")
	public MasterInfo.Master result;
	
}
