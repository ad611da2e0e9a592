/*
 * A Serializable bean for a second-level category, with an id, a title and an address.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 内容分类的二级分类
 */
public class CateGoryTwo implements Serializable {

	/**
	 * cate_id reads 0 when it is unset.
	 */
	private int cate_id;
	private String title;
	/**
	 * The address is stored as a plain string.
	 */
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
