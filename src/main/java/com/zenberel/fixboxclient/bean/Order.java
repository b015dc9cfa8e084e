/*
 * Gson model for one fully detailed order, returned inside OrderDetail and in the orderList of
 * OrderInfo. It nests the address card, skill, master, media, cost items and user review, so one
 * object carries a whole order. Several Java names differ from their JSON keys; for example,
 * orderId comes from serialId and address from addressCard. Because it is Serializable, every
 * nested object it holds must also be Serializable when it is written out.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class Order implements Serializable {

	/**
	 * Response wrapper whose result holds the total count and an Order array.
	 */
	public class OrderInfo extends BaseInfo {
		@SerializedName("result")
		public OrderResult result;
	}

	public class OrderResult {
		@SerializedName("totalCount")
		public int totalCount;
		@SerializedName("orderList")
		public Order[] orderList;
	}

	@SerializedName("id")
	public int id;
	@SerializedName("num")
	public int num;
	@SerializedName("skillId")
	public String skillId;//工种id
	/**
	 * The serial number from "serialId" lands in orderId, while id holds the numeric record id.
	 */
	@SerializedName("serialId")
	public String orderId;// 流水号
	@SerializedName("status")
	public int orderStatus;
	@SerializedName("title")
	public String orderTitle;// 标题
	@SerializedName("createDate")
	public String orderCreateTime;// 下单时间
	@SerializedName("startDate")
	public String appointTime;// 预约时间
	@SerializedName("userId")
	public int userId;// 用户 ID
	@SerializedName("desc")
	public String desc;// 描述
	@SerializedName("statusDesc")
	public String statusDesc;// 状态描述
	/**
	 * The total is an int while the paid amount is a double, so arithmetic mixing them yields a
	 * double.
	 */
	@SerializedName("totalPrice")
	public int totalPrice;// 服务总金额
	@SerializedName("payPrice")
	public double payPrice;// 用户支付金额
	@SerializedName("addressCard")
	public AddressInfo.Address address;// 地址
	@SerializedName("distance")
	public double distance;// 距离
	@SerializedName("skill")
	public Skill skill;// 工种
	@SerializedName("orderDes")
	public String orderDes;
	@SerializedName("medias")
	public Media[] medias;// 图片

	@SerializedName("master")
	public MasterInfo.Master master;// 师傅信息
	@SerializedName("brandId")
	public int brandId;// 品牌id
	@SerializedName("specificationId")
	public int specificationId;// 规格ID
	@SerializedName("productDate")
	public String productDate;// 出厂日期

	/**
	 * Estimate bounds arrive as strings here, unlike the int fields of EstimatedPriceInfo.Price.
	 */
	@SerializedName("maxEstimatePrice")
	public String maxEstimatePrice;// 服务估价
	@SerializedName("minEstimatePrice")
	public String minEstimatePrice;// 服务估价

	@SerializedName("costItems")
	public CostItem[] costItems;

	@SerializedName("reviewNum")
	public int reviewNum = 0;

	@SerializedName("userReview")
	public UserReview userReview;// 评论

	@SerializedName("transactionId")
	public int transactionId;

	/**
	 * Builds a one-line dump of all fields. Arrays go through Arrays.toString so their elements
	 * are printed, nested objects use their own toString, and a null one prints as "null".
	 */
	@Override
	public String toString() {
		return "Order{" + "id=" + id + ", skillId='" + skillId + '\''
				+ ", orderId='" + orderId + '\'' + ", orderStatus="
				+ orderStatus + ", orderTitle='" + orderTitle + '\''
				+ ", orderCreateTime='" + orderCreateTime + '\''
				+ ", appointTime='" + appointTime + '\'' + ", userId="
				+ userId + ", desc='" + desc + '\'' + ", statusDesc='"
				+ statusDesc + '\'' + ", totalPrice=" + totalPrice
				+ ", payPrice=" + payPrice + ", address=" + address
				+ ", distance=" + distance + ", skill=" + skill
				+ ", orderDes='" + orderDes + '\'' + ", medias="
				+ Arrays.toString(medias) + ", master=" + master
				+ ", brandId=" + brandId + ", specificationId="
				+ specificationId + ", productDate='" + productDate + '\''
				+ ", transactionId=" + transactionId + ", maxEstimatePrice='"
				+ maxEstimatePrice + '\'' + ", minEstimatePrice='"
				+ minEstimatePrice + '\'' + ", costItems="
				+ Arrays.toString(costItems) + ", num=" + num
				+ ", userReview=" + userReview + ", reviewNum=" + reviewNum
				+ '}';
	}
}
