/*
 * Pairs a response header with the returned head image address.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 获取用户头像地址的返回结果
 */
public class DownloadAvatarBean implements Serializable {

	private HeadBean header;
	/**
	 * The address is stored as a plain string.
	 */
	private String header_img;

	public HeadBean getHeader() {
		return header;
	}

	public void setHeader(HeadBean header) {
		this.header = header;
	}

	public String getHeader_img() {
		return header_img;
	}

	public void setHeader_img(String header_img) {
		this.header_img = header_img;
	}

}
