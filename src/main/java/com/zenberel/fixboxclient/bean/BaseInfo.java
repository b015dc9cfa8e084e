/*
 * Shared envelope of a success code and a message, inherited by the response models that extend
 * it.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class BaseInfo {
	@SerializedName("success")
	public int success;
	@SerializedName("msg")
	public String msg;
}
