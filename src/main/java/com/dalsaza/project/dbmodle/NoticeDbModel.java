/*
 * Maps one row of notice_table to NoticeDbModel fields and back. The cursor constructor reads the
 * current row by column name. Both ContentValues builders write all five columns under the same
 * constants.
 */
package com.dalsaza.project.dbmodle;

import android.content.ContentValues;
import android.database.Cursor;

public class NoticeDbModel {
	// Table Name
	public static final String TABLE_NAME = "notice_table";
	// Table columns
	public static final String ID = "notice_id";
	public static final String ICON_URL = "icon_url";
	public static final String URL = "url";
	public static final String CONTENT = "content";
	public static final String NOTICE_TYPE = "notice_type";

	// Property aliases
	public static final String[] projection = { ID, NOTICE_TYPE, CONTENT,
			ICON_URL, URL };

	/**
	 * id is stored in the notice_id column, not in a column named id.
	 */
	public int id;
	public String iconUrl;
	public String url;
	public String content;
	public int noticeType;

	public NoticeDbModel() {

	}

	/*
	 * Create Content Value instance
	 * 
	 * @return
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(ID, id);
		contentValues.put(ICON_URL, iconUrl);
		contentValues.put(URL, url);
		contentValues.put(CONTENT, content);
		contentValues.put(NOTICE_TYPE, noticeType);
		return contentValues;
	}

	/**
	 * Puts the same five keys as toContentValues, notice_id among them, so an update also rewrites
	 * the id.
	 */
	public ContentValues updateContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(ID, id);
		contentValues.put(ICON_URL, iconUrl);
		contentValues.put(URL, url);
		contentValues.put(CONTENT, content);
		contentValues.put(NOTICE_TYPE, noticeType);
		return contentValues;
	}

	/**
	 * Column order in the cursor does not matter because each index is looked up by name. The
	 * cursor must already be on a row.
	 */
	public NoticeDbModel(Cursor cursor) {

		id = cursor.getInt(cursor.getColumnIndex(ID));
		iconUrl = cursor.getString(cursor.getColumnIndex(ICON_URL));
		url = cursor.getString(cursor.getColumnIndex(URL));
		content = cursor.getString(cursor.getColumnIndex(CONTENT));
		noticeType = cursor.getInt(cursor.getColumnIndex(NOTICE_TYPE));

	}

}
