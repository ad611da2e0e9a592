package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 书城的专题
 */
public class BookSpecialBean implements Serializable {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
