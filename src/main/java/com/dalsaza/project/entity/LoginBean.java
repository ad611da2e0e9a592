/*
 * Holds the result of a login as plain fields with getters and setters: an error code and message
 * alongside the user's nick_name, Mobile and header_img. Being Serializable, an instance can be
 * passed whole through Java serialization.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class LoginBean implements Serializable {
	
	private int ErrCode;
	private String Msg;
	private String nick_name;
	private String Mobile;
	private String header_img;
	public String getHeader_img() {
		return header_img;
	}
	public void setHeader_img(String header_img) {
		this.header_img = header_img;
	}
	public int getErrCode() {
		return ErrCode;
	}
	public String getMsg() {
		return Msg;
	}
	public String getNick_name() {
		return nick_name;
	}

	public String getMobile() {
		return Mobile;
	}
	public void setErrCode(int errCode) {
		ErrCode = errCode;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	/**
	 * Strings are wrapped in single quotes, and a null field still prints as 'null' because string
	 * concatenation turns null into that text.
	 */
	@Override
	public String toString() {
		return "LoginBean{" +
				"ErrCode=" + ErrCode +
				", Msg='" + Msg + '\'' +
				", nick_name='" + nick_name + '\'' +
				", Mobile='" + Mobile + '\'' +
				'}';
	}
}
