/*
 * Carries the reply to an avatar upload: a code, msg, echo and user_id, read and written through
 * plain accessors.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class UploadAvatarBean implements Serializable {

	/**
	 * Declared ahead of the fields it prints; a null msg or echo prints as null.
	 */
	@Override
	public String toString() {
		return "UploadAvatarBean [code=" + code + ", msg=" + msg + ", echo="
				+ echo + ", user_id=" + user_id + "]";
	}
	private int code;
	private String msg;
	private String echo;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getEcho() {
		return echo;
	}
	public void setEcho(String echo) {
		this.echo = echo;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	private int user_id;
}
