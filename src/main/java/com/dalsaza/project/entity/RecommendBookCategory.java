/*
 * Holds one page of RecommendBook records in record_rs along with page_no, page_total and
 * record_count, all through plain accessors.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendBookCategory implements Serializable {

	private int page_no;
	private int page_total;
	private int record_count;

	/**
	 * The getter and setter use the concrete ArrayList type, so callers must pass an ArrayList
	 * rather than any List.
	 */
	public ArrayList<RecommendBook> getRecord_rs() {
		return record_rs;
	}

	public void setRecord_rs(ArrayList<RecommendBook> record_rs) {
		this.record_rs = record_rs;
	}

	public int getRecord_count() {
		return record_count;
	}

	public void setRecord_count(int record_count) {
		this.record_count = record_count;
	}

	public int getPage_total() {
		return page_total;
	}

	public void setPage_total(int page_total) {
		this.page_total = page_total;
	}

	public int getPage_no() {
		return page_no;
	}

	public void setPage_no(int page_no) {
		this.page_no = page_no;
	}

	private ArrayList<RecommendBook> record_rs;
}
