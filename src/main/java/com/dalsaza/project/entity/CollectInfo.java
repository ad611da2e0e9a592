/*
 * A Serializable bean for one collected item, with four display strings: title, category name,
 * image address and publish time.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 收藏的内容
 */
public class CollectInfo implements Serializable {

	private String title;
	private String categoryName;
	/**
	 * The image is kept only as an address string.
	 */
	private String imageUrl;
	/**
	 * The publish time is text and is never parsed in this class.
	 */
	private String publishTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

}
