/*
 * Serializable input tip for a skill, with its content, display order and skill id, plus an
 * untagged bSelected flag.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

public class SkillInputTips implements Serializable {
	@SerializedName("id")
	@NoAutoIncrement
	public int id;
	@SerializedName("content")
	public String content;
	
	/**
	 * Read from the JSON key "order" into skillorder.
	 */
	@SerializedName("order")
	public int skillorder;
	@SerializedName("skillId")
	public String skillId;	
	
	public boolean bSelected;
	
	@Override
	public String toString() {
		return "SkillInputTips{id=" + id + ", content='" + content
				+ "', skillorder=" + skillorder + ", skillId='" + skillId
				+ "', bSelected=" + bSelected + "}";
	}

}
