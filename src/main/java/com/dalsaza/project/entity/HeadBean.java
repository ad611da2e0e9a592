/*
 * Holds a response header's code and message as a Serializable bean.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 接口返回的响应头 {code, msg}，code 为 0 表示成功
 */
public class HeadBean implements Serializable {

	/**
	 * This is an int, so an unset code reads 0.
	 */
	private int code;
	private String msg;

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

}
