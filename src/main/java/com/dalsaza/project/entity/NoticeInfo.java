/*
 * Serializable holder for one notice: an int ID, its text content and an icon URL, exposed through
 * plain getters and setters with no checks or defaults beyond Java's.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 通知消息
 */
public class NoticeInfo implements Serializable {

	private int ID;
	private String content;
	private String iconUrl;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

}
