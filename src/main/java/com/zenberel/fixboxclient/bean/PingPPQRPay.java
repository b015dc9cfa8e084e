/*
 * Serializable holder for a single url read from the "url" key.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PingPPQRPay implements Serializable {
	@SerializedName("url")
	public String url;
}
