/*
 * A Serializable bean for one carousel entry, holding the picture address, a target address and a
 * type code.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 轮播图的一项，Type：1 网页，2 图书，3 听课
 */
public class BannerItem implements Serializable {

	private String PicUrl;
	/**
	 * What Url points to depends on Type.
	 */
	private String Url;
	/**
	 * An unset Type reads 0, which is none of the listed types.
	 */
	private int Type;

	public String getPicUrl() {
		return PicUrl;
	}

	public void setPicUrl(String PicUrl) {
		this.PicUrl = PicUrl;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}

	public int getType() {
		return Type;
	}

	public void setType(int Type) {
		this.Type = Type;
	}

}
