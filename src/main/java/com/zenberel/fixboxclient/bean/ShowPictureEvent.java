/*
 * Event carrying a list of image path strings, given through the constructor or the setter and
 * stored as passed, without copying.
 */
package com.zenberel.fixboxclient.bean;

import java.util.List;

/**
 * 打开图片详情事件
 */
public class ShowPictureEvent {
	private List<String> smallpath_list;

	public List<String> getSmallpath_list() {
		return smallpath_list;
	}

	public void setSmallpath_list(List<String> smallpath_list) {
		this.smallpath_list = smallpath_list;
	}

	public ShowPictureEvent() {
		super();
	}

	public ShowPictureEvent(List<String> smallpath_list) {
		super();
		this.smallpath_list = smallpath_list;
	}

}
