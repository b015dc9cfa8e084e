/*
 * Payment option codes grouped by tens, where each _OTHER code is one above its base code, plus a
 * checked flag for one option.
 */
package com.zenberel.fixboxclient.bean;

public class PayType {

	public static final int PAY_TYPE_ZHIFUBAO = 10;//支付宝
	public static final int PAY_TYPE_ZHIFUBAO_OTHER = 11;
	
	public static final int PAY_TYPE_WEIXIN = 20;//微信
	public static final int PAY_TYPE_WEIXIN_OTHER = 21;
	
	public static final int PAY_TYPE_YINLIAN = 30;//银联
	public static final int PAY_TYPE_YINLIAN_OTHER = 31;
	
	public int type;
	public boolean isCheck;
}
