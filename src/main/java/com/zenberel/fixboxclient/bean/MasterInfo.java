/*
 * Gson model for a master-list response whose result holds a total count and an array of Master
 * profiles. Master is Serializable and is reused by MasterDetail, both Order types and
 * FeedBackEvent. Several fields are read from a JSON key that differs from their Java name, so
 * check the SerializedName before renaming anything.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MasterInfo extends BaseInfo{
	
	public class MasterInfoResult{
		@SerializedName("totalCount")
		public int totalCount;
		@SerializedName("masterList")
		public Master[] masterList;
	}
	
	public class Master implements Serializable{
		@SerializedName("id")
		public int id;
		/**
		 * Read from the JSON key "fristName".
		 */
		@SerializedName("fristName")
		public String firstName;
		@SerializedName("lastName")
		public String lastName;
		@SerializedName("jobId")
		public String jobId;
		@SerializedName("userName")
		public String userName;
		@SerializedName("phoneNumber")
		public String phoneNumber;
		@SerializedName("latitude")
		public double latitude;
		@SerializedName("longitude")
		public double longitude;
		@SerializedName("rate")
		public int rate;

		@SerializedName("level")
		public int level;
		@SerializedName("balance")
		public double balance;

		/**
		 * The "canTakeBalance" amount lands in cash, kept separate from balance.
		 */
		@SerializedName("canTakeBalance")
		public double cash;//可提现金额
		@SerializedName("orderDoneNumber")
		public int orderCount;//接单总数
		@SerializedName("isCanCreateOrder")
		public boolean isCanCreateOrder;
		@SerializedName("workStartYear")
		public int workStartYear;
		@SerializedName("bornPlace")
		public String bornPlace;
		@SerializedName("lastLoginTime")
		public String lastLoginTime;
		@SerializedName("createDate")
		public String createDate;
		@SerializedName("updateDate")
		public String updateDate;
		/**
		 * The "media" object is read into avatar.
		 */
		@SerializedName("media")
		public Media avatar;
		@SerializedName("isShowMasterPhone")
		public boolean isShowMasterPhone;
		@SerializedName("skills")
		public Skill[] skills;
		/**
		 * Distance arrives as a string and is not parsed here.
		 */
		@SerializedName("distance")
		public String distance;

		@SerializedName("isFavorite")
		public boolean isFavorite = false;
	}
	
	@SerializedName("result")
	public MasterInfoResult result;
}
