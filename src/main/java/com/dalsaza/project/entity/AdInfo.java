/*
 * Holds one advertisement record: the icon, title and text to show, the ad type and link, related
 * category, author and book ids, timestamps and a status code. It is a plain Serializable bean
 * with a getter and setter for each field.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 广告信息
 */
public class AdInfo implements Serializable {

	/**
	 * auto_id is this ad's own id.
	 */
	private int auto_id;
	private String iconUrl;
	private String title;
	private String content;
	/**
	 * The ad type is kept as free text, and nothing here checks or interprets it.
	 */
	private String adType;
	private String adUrl;
	private int category_id;
	/**
	 * Each of these ids reads 0 when it has never been set.
	 */
	private int author_id;
	private int tushu_id;
	/**
	 * Both times are plain strings and are not parsed here.
	 */
	private String createTime;
	private String updateTime;
	/**
	 * The status is an int code that is not interpreted in this class.
	 */
	private int adStatus;

	public int getAuto_id() {
		return auto_id;
	}

	public void setAuto_id(int auto_id) {
		this.auto_id = auto_id;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(int author_id) {
		this.author_id = author_id;
	}

	public int getTushu_id() {
		return tushu_id;
	}

	public void setTushu_id(int tushu_id) {
		this.tushu_id = tushu_id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getAdStatus() {
		return adStatus;
	}

	public void setAdStatus(int adStatus) {
		this.adStatus = adStatus;
	}

}
