package com.zenberel.fixboxclient.bean;

import java.io.Serializable;

public class Message implements Serializable{
	public int id;// 消息ID
	public String title;// 消息标题
	public String subTitle;// 副标题
	public String body;// 内容
	public int msgType;// 消息类型

	public int rid;// 根据消息的不同类型 对应的关联ID
	public int userId;// 消息接收者
	public int msgId;// 消息编号
	public int isRead;// 消息状态:0未读，1已读
	public int sentType;// 发送类型
	public String sentTime;// 推送时间

	public String icon;

	public class MessageInfo extends BaseInfo {
		public MessageResult result;
	}

	/**
	 * The items come from key "list"; the count comes from the inherited total.
	 */
	public class MessageResult extends BaseResult {
		public Message[] list;
	}
}
