/*
 * Wraps an untyped list held in a field named noticeList, written through setProps and read
 * through getNoticeList.
 */
package com.dalsaza.project.json.response;

import java.util.List;

public class PropsList{

	public List noticeList;

	public List getNoticeList() {
		return this.noticeList;
	}

	public void setProps(List noticeList) {
		this.noticeList = noticeList;
	}


	@Override
	public String toString() {
		return "NotificationResponse [noticeList=" + noticeList + "]";
	}

}
