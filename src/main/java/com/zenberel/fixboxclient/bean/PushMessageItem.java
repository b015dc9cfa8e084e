package com.zenberel.fixboxclient.bean;

/**
 * Both ids are Strings, unlike the int ids in other beans.
 */
public class PushMessageItem {

	public String targetType;// 推送目标类型
	
	public String targetId;// 推送目标 ID,与目标类型关联 
	
}
