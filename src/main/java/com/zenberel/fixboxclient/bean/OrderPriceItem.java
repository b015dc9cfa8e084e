/*
 * Serializable price group for a brand and specification holding its cost items; title and index
 * are matched by field name, and index starts at 0.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderPriceItem implements Serializable {
	public String title;

	@SerializedName("brandId")
	public int brandId;

	@SerializedName("specificationId")
	public int specificationId; // 规格

	@SerializedName("costitem")
	public CostItem[] costitem;

	public int index = 0;

}
