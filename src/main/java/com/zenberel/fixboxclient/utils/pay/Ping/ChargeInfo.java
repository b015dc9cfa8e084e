/*
 * Gson model holding the fields of BaseInfo plus an object read from the "result" key as a raw
 * JsonObject.
 */
package com.zenberel.fixboxclient.utils.pay.Ping;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zenberel.fixboxclient.bean.BaseInfo;

/**
 * Reply of PingppPay/pay: result is the Ping++ charge object, kept as JSON so that it is handed on
 * to the payment screen unchanged.
 */
public class ChargeInfo extends BaseInfo {
    @SerializedName("result")
    public JsonObject result;
}
