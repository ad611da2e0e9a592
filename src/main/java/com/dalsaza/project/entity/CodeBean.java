/*
 * Carries an error code and a message for one result. ErrCode reads 0 when it is unset.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 获取验证码、注册、找回密码的返回结果
 */
public class CodeBean implements Serializable {

	private int ErrCode;
	private String Msg;

	public int getErrCode() {
		return ErrCode;
	}

	public void setErrCode(int ErrCode) {
		this.ErrCode = ErrCode;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String Msg) {
		this.Msg = Msg;
	}

}
