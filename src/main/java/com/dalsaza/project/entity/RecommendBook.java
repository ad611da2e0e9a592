/*
 * Serializable holder that carries book fields (title, tushu_cover) and author fields
 * (author_name, author_head, introduce) side by side, plus auto_id and subscribe_num; nothing here
 * decides which group a given row fills.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 推荐分类里的一本书（或一位名家）
 */
public class RecommendBook implements Serializable {

	private int auto_id;
	private String title;
	private String tushu_cover;
	private String author_name;
	private String author_head;
	private String introduce;
	/**
	 * A plain int count, 0 until set; the setter enforces no lower bound.
	 */
	private int subscribe_num;

	public int getAuto_id() {
		return auto_id;
	}

	public void setAuto_id(int auto_id) {
		this.auto_id = auto_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTushu_cover() {
		return tushu_cover;
	}

	public void setTushu_cover(String tushu_cover) {
		this.tushu_cover = tushu_cover;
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

	public int getSubscribe_num() {
		return subscribe_num;
	}

	public void setSubscribe_num(int subscribe_num) {
		this.subscribe_num = subscribe_num;
	}

}
