/*
 * Holds special-topic data: a response header and a list of BookSpecialBean entries. The accessors
 * store and return both without checks, and toString prints both.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 专题信息
 *
 */
public class BooksBean implements Serializable {

	private HeadBean header;
	private List<BookSpecialBean> data;

	public HeadBean getHeader() {
		return header;
	}

	public void setHeader(HeadBean header) {
		this.header = header;
	}

	public List<BookSpecialBean> getData() {
		return data;
	}

	public void setData(List<BookSpecialBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "BooksBean [header=" + header + ", data=" + data + "]";
	}

}
