/*
 * Serializable media record with url, thumbnail url, type, duration and description, used by
 * Master and Order.
 */
package com.zenberel.fixboxclient.bean;

import java.io.Serializable;

public class Media implements Serializable{
	public int duration;
	public int id;
	public int type;
	public String url;
	public String thumbnailUrl;

    public String desc;
}
