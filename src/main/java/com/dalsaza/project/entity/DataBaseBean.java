/*
 * Pairs a HeadBean header with the data body kept as unparsed text.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 响应头加上 data 原始 JSON 文本，调用方再自行解析
 */
public class DataBaseBean implements Serializable {

	private HeadBean header;
	/**
	 * This stays a String, so each caller parses it into its own type.
	 */
	private String data;

	public HeadBean getHeader() {
		return header;
	}

	public void setHeader(HeadBean header) {
		this.header = header;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
