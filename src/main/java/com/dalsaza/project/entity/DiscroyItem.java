/*
 * Holds one discover-page item. DiscoverAdapter shows img as the picture, title1 as the title and
 * title2 under it.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 发现页的一项
 */
public class DiscroyItem implements Serializable {

	private String img;
	/**
	 * pid is not read by DiscoverAdapter.
	 */
	private String pid;
	private String title1;
	private String title2;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

}
