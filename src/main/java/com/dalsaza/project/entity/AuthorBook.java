/*
 * A Serializable bean for one book, holding its id, its title and its cover image address.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 名家的书籍
 */
public class AuthorBook implements Serializable {

	/**
	 * auto_id is the book's id, and it reads 0 when unset.
	 */
	private int auto_id;
	private String title;
	/**
	 * The cover is stored as an address string; loading the image is left to the caller.
	 */
	private String tushu_cover;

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

}
