/*
 * Serializable holder for the SMS login reply: a HeadBean header alongside the user's nick_name
 * and header_img, each with a plain getter and setter.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 短信验证码登录的返回结果
 */
public class SmsLoginBean implements Serializable {

	private HeadBean header;
	private String nick_name;
	private String header_img;

	public HeadBean getHeader() {
		return header;
	}

	public void setHeader(HeadBean header) {
		this.header = header;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getHeader_img() {
		return header_img;
	}

	public void setHeader_img(String header_img) {
		this.header_img = header_img;
	}

}
