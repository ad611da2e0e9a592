/*
 * Describes one chapter of a book: chapter_id and tushu_id as ints, and cover, title,
 * chapter_title and publish_time as Strings, each with a plain getter and setter.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class SubAuthorChater implements Serializable {

	/**
	 * Both ids read 0 until their setters run.
	 */
	private int chapter_id;
	private int tushu_id;
	private String tushu_cover;
	private String title;
	private String chapter_title;
	/**
	 * The time stays a String as given; nothing here parses it or checks its format.
	 */
	private String publish_time;

	public int getChapter_id() {
		return chapter_id;
	}

	public void setChapter_id(int chapter_id) {
		this.chapter_id = chapter_id;
	}

	public int getTushu_id() {
		return tushu_id;
	}

	public void setTushu_id(int tushu_id) {
		this.tushu_id = tushu_id;
	}

	public String getTushu_cover() {
		return tushu_cover;
	}

	public void setTushu_cover(String tushu_cover) {
		this.tushu_cover = tushu_cover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChapter_title() {
		return chapter_title;
	}

	public void setChapter_title(String chapter_title) {
		this.chapter_title = chapter_title;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

}
