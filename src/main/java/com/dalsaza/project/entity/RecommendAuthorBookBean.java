/*
 * Holds a recommended book's tushu_id, tushu_cover and title with plain getters and setters;
 * tushu_id reads 0 until set, and the Strings read null.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class RecommendAuthorBookBean implements Serializable {
	private int tushu_id;
	private String tushu_cover;
	private String title;

	public int getTushu_id() {
		return tushu_id;
	}

	public void setTushu_id(int tushu_id) {
		this.tushu_id = tushu_id;
	}

	public String getTushu_cover() {
		return tushu_cover;
	}

	public void setTushu_cover(String tushu_cover) {
		this.tushu_cover = tushu_cover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
