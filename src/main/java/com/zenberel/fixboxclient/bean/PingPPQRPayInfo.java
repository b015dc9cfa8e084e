/*
 * Gson model for a response whose result is one PingPPQRPay url holder.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class PingPPQRPayInfo extends BaseInfo {
	@SerializedName("result")
	public PingPPQRPay result;
}
