/*
 * Gson model for an estimated-price response whose result holds the minimum and maximum estimate
 * as integers.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EstimatedPriceInfo extends BaseInfo implements Serializable{
	
	public class Price implements Serializable{
		@SerializedName("minEstimatePrice")
		public int minEstimatePrice;
		@SerializedName("maxEstimatePrice")
		public int maxEstimatePrice;
		
	}
	@SerializedName("result")
	public Price result;

}
