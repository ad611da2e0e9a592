/*
 * Serializable holder for one author's profile: identity, head image, introduction, status and
 * recommend values, a subscriber count, a subscription flag, a message count, a mobile number, and
 * lists of AuthorBook and AuthorCommen entries. The class has only plain getters and setters, so
 * it does no checking or conversion.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 获取名家的信息实体
 * 
 */
public class AuthorInfo implements Serializable {

	private int auto_id;

	private String author_name;

	private String author_head;

	private String create_time;

	private String introduce;

	private int status;

	private int recommend;

	/**
	 * A count, while is_subscribe below is an int flag. The class does not keep these two values
	 * in step.
	 */
	private int subscribe_num;

	private int is_subscribe;

	/**
	 * Held as a String, although the other counts are ints.
	 */
	private String msgNum;
	private String mobile;

	/**
	 * Both lists are stored and returned by reference and stay null until they are set.
	 */
	private List<AuthorBook> book_list;

	private List<AuthorCommen> comment_list;

	/**
	 * Set on its own; nothing here keeps it equal to the size of book_list.
	 */
	private int bookCount;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getBookCount() {
		return bookCount;
	}

	public void setBookCount(int bookCount) {
		this.bookCount = bookCount;
	}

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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public int getSubscribe_num() {
		return subscribe_num;
	}

	public void setSubscribe_num(int subscribe_num) {
		this.subscribe_num = subscribe_num;
	}

	public int getIs_subscribe() {
		return is_subscribe;
	}

	public void setIs_subscribe(int is_subscribe) {
		this.is_subscribe = is_subscribe;
	}

	public List<AuthorBook> getBook_list() {
		return book_list;
	}

	public void setBook_list(List<AuthorBook> book_list) {
		this.book_list = book_list;
	}

	public List<AuthorCommen> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<AuthorCommen> comment_list) {
		this.comment_list = comment_list;
	}

}
