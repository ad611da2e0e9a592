/*
 * Serializable holder for one recommended author: an int auto_id, the name, head image and
 * introduction, and that author's book_list.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐订阅的名家
 */
public class RecommendAuthorBean implements Serializable {

	private int auto_id;
	private String author_name;
	private String author_head;
	private String introduce;
	/**
	 * Stored and returned by reference with no copy, so a caller that changes the list returned by
	 * getBook_list changes this bean's list too; null until set.
	 */
	private List<RecommendAuthorBookBean> book_list;

	public int getAuto_id() {
		return auto_id;
	}

	public void setAuto_id(int auto_id) {
		this.auto_id = auto_id;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public String getAuthor_head() {
		return author_head;
	}

	public void setAuthor_head(String author_head) {
		this.author_head = author_head;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public List<RecommendAuthorBookBean> getBook_list() {
		return book_list;
	}

	public void setBook_list(List<RecommendAuthorBookBean> book_list) {
		this.book_list = book_list;
	}

}
