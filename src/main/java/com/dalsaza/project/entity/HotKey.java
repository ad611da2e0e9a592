/*
 * Holds one search tag's category id and title. SearchTagAdapter shows only the title.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 热门搜索标签
 */
public class HotKey implements Serializable {

	/**
	 * This is 0 when unset.
	 */
	private int cate_id;
	private String title;

	public int getCate_id() {
		return cate_id;
	}

	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
