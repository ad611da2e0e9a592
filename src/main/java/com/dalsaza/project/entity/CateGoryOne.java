/*
 * Holds a top-level category: a title, its sub-categories as CateGoryTwo items, and a flag for an
 * ad row.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 内容分类的一级分类，ad 为 true 时该行显示广告
 */
public class CateGoryOne implements Serializable {

	private String title;
	/**
	 * This is null until it is set.
	 */
	private List<CateGoryTwo> data;
	/**
	 * It defaults to false, so a row counts as an ad only when this is set explicitly.
	 */
	private boolean ad;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<CateGoryTwo> getData() {
		return data;
	}

	public void setData(List<CateGoryTwo> data) {
		this.data = data;
	}

	public boolean isAd() {
		return ad;
	}

	public void setAd(boolean ad) {
		this.ad = ad;
	}

}
