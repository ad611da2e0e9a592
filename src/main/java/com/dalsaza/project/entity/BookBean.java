/*
 * Holds a parsed book response: a header, the book's info and its chapter list. The server sends
 * the chapter list as a JSON string under "chapter_list", and getChapter_list turns it into
 * BookChaptersBean objects when it is first read.
 */
package com.dalsaza.project.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.dalsaza.project.util.net.parse.ParserArray;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 书籍的整章节目录
 *
 */
public class BookBean implements Serializable {
	
	@JSONField(name = "__header")
	private HeadBean header;
	
	@JSONField(name = "info")
	private BookInfoBean info;
	
	@JSONField(name = "chapter_list")
	private String chapter_list;
	
	/**
	 * Parsed form of chapter_list. getChapter_list fills it from the string, or setChapter_list
	 * sets it directly.
	 */
	private List<BookChaptersBean>chapter_list_data;

	public HeadBean getHeader() {
		return header;
	}

	public void setHeader(HeadBean header) {
		this.header = header;
	}

	public BookInfoBean getInfo() {
		return info;
	}

	public void setInfo(BookInfoBean info) {
		this.info = info;
	}

	public List<BookChaptersBean> getChapter_list() {
		// Parses only when there is no non-empty cached list and the raw string is not empty, so a
		// list given to setChapter_list takes priority over the string. If parsing yields an empty
		// list, the string is parsed again on every call.
		if((chapter_list_data==null || chapter_list_data.size()==0)
				&& !TextUtils.isEmpty(chapter_list)){//android 数据是字符串，客户端需要数组形式，调用getChapter_list 时获取数组对象
			ParserArray parserArray = new ParserArray();
			chapter_list_data = (List) parserArray.parse(chapter_list, BookChaptersBean.class);
		}
		return chapter_list_data;
	}

	public void setChapter_list(List<BookChaptersBean> chapter_list) {
		this.chapter_list_data = chapter_list;
	}

	@Override
	public String toString() {
		// Prints the raw chapter string, not the parsed list.
		return "BooksInfoChapterBean [header=" + header + ", info=" + info
				+ ", chapter_list=" + chapter_list + "]";
	}

}
