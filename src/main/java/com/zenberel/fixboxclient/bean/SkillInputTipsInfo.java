/*
 * Gson model for a response whose result is an array of SkillInputTips.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class SkillInputTipsInfo extends BaseInfo {

	@SerializedName("result")
	public SkillInputTips[] result;
}
