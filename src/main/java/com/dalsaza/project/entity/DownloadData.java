/*
 * Pairs a bookshelf book's info with the chapter object to download, plus a flag saying whether to
 * download now.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class DownloadData implements Serializable {

	/**书架的图书信息*/
	private BookInfoBean info;
	/**下载的目标对象*/
	private BookChaptersBean downLoadObject;
	/**
	 * Defaults to true, including when the no-argument constructor is used. Only setDownLoadNow
	 * can change it.
	 */
	private boolean isDownLoadNow=true;
	
	
	public DownloadData() {
		super();
	}
	/**
	 * Leaves isDownLoadNow at its default of true.
	 */
	public DownloadData(BookInfoBean info,
			BookChaptersBean downLoadObject) {
		super();
		this.info = info;
		this.downLoadObject = downLoadObject;
	}

	public boolean isDownLoadNow() {
		return isDownLoadNow;
	}

	public void setDownLoadNow(boolean isDownLoadNow) {
		this.isDownLoadNow = isDownLoadNow;
	}

	public BookInfoBean getInfo() {
		return info;
	}
	public void setInfo(BookInfoBean info) {
		this.info = info;
	}
	public BookChaptersBean getDownLoadObject() {
		return downLoadObject;
	}
	public void setDownLoadObject(BookChaptersBean downLoadObject) {
		this.downLoadObject = downLoadObject;
	}
	
}
