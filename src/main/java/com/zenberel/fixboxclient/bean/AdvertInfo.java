/*
 * Gson-mapped response whose "result" field fills an array of Advert entries.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class AdvertInfo extends BaseInfo {

    @SerializedName("result")
    public Advert[] result;
}
