/*
 * Gson model for a user response whose result is a User.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class UserInfo extends BaseInfo{
	
	@SerializedName("result")
	public User result;

}
