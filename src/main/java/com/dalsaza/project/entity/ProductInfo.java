/*
 * Serializable holder for one item of the practice content list; every field has a plain getter
 * and setter, nothing is validated, and the String fields stay null until set.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 练习内容列表的一项，data_type：1 图书，2 练习
 */
public class ProductInfo implements Serializable {

	private String ID;
	private String Title;
	private String Content;
	private String ImageUrl;
	private String PublishTime;
	private String CategoryName;
	/**
	 * Starts at 0, which is neither of the listed types, until setData_type is called.
	 */
	private int data_type;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String ImageUrl) {
		this.ImageUrl = ImageUrl;
	}

	public String getPublishTime() {
		return PublishTime;
	}

	public void setPublishTime(String PublishTime) {
		this.PublishTime = PublishTime;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String CategoryName) {
		this.CategoryName = CategoryName;
	}

	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

}
