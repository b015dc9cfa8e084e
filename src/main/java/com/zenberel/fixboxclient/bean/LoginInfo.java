/*
 * Gson model for a login response whose result holds the access token, user id, phone number and
 * level.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class LoginInfo extends BaseInfo {
	public class LoginInfoResult {
		@SerializedName("accessToken")
		public String accessToken;
		@SerializedName("id")
		public int id;
		@SerializedName("phoneNumber")
		public String phoneNumber;
		@SerializedName("level")
		public int level;

		/**
		 * Prints every field, including the full access token.
		 */
		@Override
		public String toString() {
			return "LoginInfoResult{" + "id=" + id + ", phoneNumber='"
					+ phoneNumber + '\'' + ", level=" + level
					+ ", accessToken='" + accessToken + '\'' + '}';
		}
	}

	@SerializedName("result")
	public LoginInfoResult result;
}
