/*
 * Holds bookshelf information: a response header and the user's books as SpecialMsgBean entries
 * under my_books. Both are stored and returned exactly as given.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 书架信息
 * 
 */
public class BookshelfsBean implements Serializable {

	private HeadBean header;
	/**
	 * Null until it is set. getMy_books returns this same list reference.
	 */
	private List<SpecialMsgBean> my_books;

	public HeadBean getHeader() {
		return header;
	}

	public void setHeader(HeadBean header) {
		this.header = header;
	}

	public List<SpecialMsgBean> getMy_books() {
		return my_books;
	}

	public void setMy_books(List<SpecialMsgBean> my_books) {
		this.my_books = my_books;
	}

	@Override
	public String toString() {
		return "BookshelfsBean [header=" + header + ", my_books=" + my_books
				+ "]";
	}

}
