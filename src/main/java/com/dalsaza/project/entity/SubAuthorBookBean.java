/*
 * Serializable holder for one group of subscribed-author updates: the author's name and head
 * image, the list of SubAuthorChater chapters and the time_tag string that labels the group.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订阅名家的更新，time_tag 为分组的时间标签
 */
public class SubAuthorBookBean implements Serializable {

	private String author_name;
	private String author_head;
	/**
	 * Returned by reference as stored; null until setChapter_list is called.
	 */
	private List<SubAuthorChater> chapter_list;
	private String time_tag;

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

	public List<SubAuthorChater> getChapter_list() {
		return chapter_list;
	}

	public void setChapter_list(List<SubAuthorChater> chapter_list) {
		this.chapter_list = chapter_list;
	}

	public String getTime_tag() {
		return time_tag;
	}

	public void setTime_tag(String time_tag) {
		this.time_tag = time_tag;
	}

}
