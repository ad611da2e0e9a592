/*
 * Serializable holder for the author fields shown in a subscription entry. It holds six fields
 * named like the matching ones in AuthorInfo and has only getters and setters.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 
 * 名家的订阅实体
 * 
 */
public class AuthorSubcribeInfo implements Serializable {

	private int auto_id;

	private String author_name;

	private String introduce;

	private String author_head;

	private String create_time;

	/**
	 * Held as a String, as in AuthorInfo.
	 */
	private String msgNum;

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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getAuthor_head() {
		return author_head;
	}

	public void setAuthor_head(String author_head) {
		this.author_head = author_head;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

}
