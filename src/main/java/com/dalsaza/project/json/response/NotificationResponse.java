/*
 * Wraps an untyped list of notices behind a getter and setter; toString prints the list's
 * contents.
 */
package com.dalsaza.project.json.response;

import java.util.List;

public class NotificationResponse{

	public List noticeList;

	public List getNoticeList() {
		return this.noticeList;
	}

	public void setNoticeList(List noticeList) {
		this.noticeList = noticeList;
	}


	@Override
	public String toString() {
		return "NotificationResponse [noticeList=" + noticeList + "]";
	}

}
