/*
 * Maps one row of adinfo_table to public fields and back. The cursor constructor copies the
 * current row into the fields by column name. toContentValues and updateContentValues turn the
 * fields into ContentValues keyed by the same column constants, for an insert or update call. The
 * projection array lists the seven columns the constructor reads.
 */
package com.dalsaza.project.dbmodle;

import android.content.ContentValues;
import android.database.Cursor;

public class AdInfoDbModel {
	// Table Name
	public static final String TABLE_NAME = "adinfo_table";
	// Table columns
	public static final String WEIBO_ITEM_ID = "weibo_item_id";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String PHONE = "phone";
	public static final String URL = "url";
	public static final String TYPE = "type";
	public static final String AVATAR_URL = "avatar_url";

	// Property aliases
	public static final String[] projection = { WEIBO_ITEM_ID, TITLE, CONTENT,
			PHONE, URL, TYPE, AVATAR_URL };

	public int id;
	public int weibo_item_id;
	public String title;
	public String content;
	public String phone;
	public String url;
	public String type;
	public String avatar_url;

	public AdInfoDbModel() {

	}

	/*
	 * Create Content Value instance
	 * 
	 * @return
	 */
	public ContentValues toContentValues() {
		// Each field goes in under its column constant, with weibo_item_id stored as an integer; a
		// null String field is stored as a null value.
		ContentValues contentValues = new ContentValues();
		contentValues.put(WEIBO_ITEM_ID, weibo_item_id);
		contentValues.put(TITLE, title);
		contentValues.put(CONTENT, content);
		contentValues.put(PHONE, phone);
		contentValues.put(URL, url);
		contentValues.put(TYPE, type);
		contentValues.put(AVATAR_URL, avatar_url);

		return contentValues;
	}

	/**
	 * Builds the same seven keys as toContentValues, so an update written with it rewrites
	 * weibo_item_id as well.
	 */
	public ContentValues updateContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(WEIBO_ITEM_ID, weibo_item_id);
		contentValues.put(TITLE, title);
		contentValues.put(CONTENT, content);
		contentValues.put(PHONE, phone);
		contentValues.put(URL, url);
		contentValues.put(TYPE, type);
		contentValues.put(AVATAR_URL, avatar_url);

		return contentValues;
	}

	/**
	 * Columns are found by name, so their order in the cursor does not matter. The cursor must
	 * already be on a row and hold all seven projection columns.
	 */
	public AdInfoDbModel(Cursor cursor) {

		title = cursor.getString(cursor.getColumnIndex(TITLE));
		content = cursor.getString(cursor.getColumnIndex(CONTENT));
		phone = cursor.getString(cursor.getColumnIndex(PHONE));
		url = cursor.getString(cursor.getColumnIndex(URL));
		type = cursor.getString(cursor.getColumnIndex(TYPE));
		avatar_url = cursor.getString(cursor.getColumnIndex(AVATAR_URL));
		weibo_item_id = cursor.getInt(cursor.getColumnIndex(WEIBO_ITEM_ID));
	}

}
