/*
 * Gson model for one skill entry, with its appliance, icons, input tips, unit and unit price. It
 * also carries UI state with no SerializedName tag: bSelected, and status, which takes NORMAL,
 * SELECTING or SELECTED. The id is marked NoAutoIncrement for the xUtils database layer, so stored
 * rows keep the given id.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

public class Skill implements Serializable {
	public static final int NORMAL = 0;

	public static final int SELECTING = 1;
	public static final int SELECTED = 2;
	@SerializedName("id")
	@NoAutoIncrement
	public int id;
	@SerializedName("title")
	public String title;
	@SerializedName("applianceId")
	public int applianceId;
	@SerializedName("applianceTitle")
	public String applianceTitle;
	@SerializedName("defaultIcon")
	public String defaultIcon;
	@SerializedName("selectIcon")
	public String selectIcon;
	@SerializedName("desc")
	public String desc;
	@SerializedName("icon")
	public String icon;
	@SerializedName("parentId")
	public int parentId;
	@SerializedName("level")
	public int level;
	@SerializedName("skillTips")
	public SkillInputTips[] tips;
	@SerializedName("transactionId")
	public int transactionId;

	@SerializedName("unit")
	public String unit; // 计量单位
	@SerializedName("price")
	public String price; // 每个计量单位价格

	public boolean bSelected;

	/**
	 * Gson calls this no-arg constructor, so a response without a price keeps "0" and every new
	 * skill starts as NORMAL.
	 */
	public Skill() {
		price = "0";
		status = NORMAL;
	}

	public int status; // NORMAL, SELECTING or SELECTED

	/**
	 * Response wrapper whose result is a Skill array.
	 */
	public class SKillInfo extends BaseInfo {
		@SerializedName("result")
		public Skill result[];
	}
}
