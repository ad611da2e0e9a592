/*
 * Groups a titled list of SpecialMsgBean items into one Serializable bean.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 书城的专题
 */
public class BookSpecialBean implements Serializable {

	private String title;
	/**
	 * This is null until it is set; callers must check it before iterating.
	 */
	private ArrayList<SpecialMsgBean> data;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<SpecialMsgBean> getData() {
		return data;
	}

	public void setData(ArrayList<SpecialMsgBean> data) {
		this.data = data;
	}

}
