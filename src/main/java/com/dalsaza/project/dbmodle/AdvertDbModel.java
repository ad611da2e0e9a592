package com.dalsaza.project.dbmodle;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Row mapping for advert_table. The show value is kept as text, not as a number or flag.
 */
public class AdvertDbModel {
	// Table Name
	public static final String TABLE_NAME = "advert_table";
	// Table columns
	public static final String WEIBO_ITEM_ID = "weibo_item_id";
	public static final String IMAGEURL = "image_url";
	public static final String CLICKURL = "click_url";
	public static final String SHOW = "show";

	// Property aliases
	public static final String[] projection = { IMAGEURL, CLICKURL, SHOW,
			WEIBO_ITEM_ID };

	public int id;
	public int weibo_item_id;
	public String image_url;
	public String click_url;
	public String show;

	public AdvertDbModel() {

	}

	/*
	 * Create Content Value instance
	 * 
	 * @return
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(WEIBO_ITEM_ID, weibo_item_id);
		contentValues.put(IMAGEURL, image_url);
		contentValues.put(CLICKURL, click_url);
		contentValues.put(SHOW, show);
		return contentValues;
	}

	/**
	 * Same keys and values as toContentValues; keep the two in step when columns change.
	 */
	public ContentValues updateContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(WEIBO_ITEM_ID, weibo_item_id);
		contentValues.put(IMAGEURL, image_url);
		contentValues.put(CLICKURL, click_url);
		contentValues.put(SHOW, show);
		return contentValues;
	}

	/**
	 * Reads the current cursor row by column name, so the cursor must hold image_url, click_url
	 * and show, in any order. weibo_item_id is read when the cursor holds it.
	 */
	public AdvertDbModel(Cursor cursor) {

		image_url = cursor.getString(cursor.getColumnIndex(IMAGEURL));
		click_url = cursor.getString(cursor.getColumnIndex(CLICKURL));
		show = cursor.getString(cursor.getColumnIndex(SHOW));
		int itemIdIndex = cursor.getColumnIndex(WEIBO_ITEM_ID);
		if (itemIdIndex >= 0) {
			weibo_item_id = cursor.getInt(itemIdIndex);
		}
	}

}
