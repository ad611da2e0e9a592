/*
 * Stores one search keyword with the owner's phone and a last_time long, mapped by ORMLite
 * annotations onto the columns of search_key_recoder.
 */
package com.dalsaza.project.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 搜索记录的数据库model
 * 
 * ormlite
 */
@DatabaseTable(tableName = "search_key_recoder")
public class SearchKeyRecorder implements Serializable {
	/**
	 * ORMLite has the database assign this id on insert, so it stays 0 on a new object until that
	 * object is created in the table.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "owner_phone")
	private String ownerPhone;
	@DatabaseField(columnName = "last_time")
	private long last_time;
	public long getLast_time() {
		return last_time;
	}

	public void setLast_time(long last_time) {
		this.last_time = last_time;
	}

	public String getOwnerPhone() {
		return ownerPhone;
	}

	public void setOwnerPhone(String ownerPhone) {
		this.ownerPhone = ownerPhone;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	@DatabaseField(columnName = "search_key")
	private String searchKey;

}
