/*
 * Maps one row of weiboTable to WeiboDbModel fields and back. The cursor constructor reads the
 * current row by column name into the fields. toContentValues and updateContentValues both put all
 * nine projection columns, including the local id column, so inserts and updates write whatever id
 * the caller set on the field.
 */
package com.dalsaza.project.dbmodle;

import android.content.ContentValues;
import android.database.Cursor;

/*
 * local sqlite database
 * */
public class WeiboDbModel {
	// Table Name
	public static final String TABLE_NAME = "weiboTable";
	// Table columns
	public static final String ID_LOCAL = "id";
	public static final String CATEGORY_ID = "category_id";
	public static final String IMAGE_URL = "image_url";
	public static final String SINAWEIBO_ID = "sinaweibo_id";
	
	public static final String CATEGORY_NAME = "category_name";
	public static final String PUB_TIME = "pub_time";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String URL = "url";

	// Property aliases
	public static final String[] projection = { ID_LOCAL, CATEGORY_ID,
			IMAGE_URL, SINAWEIBO_ID, CATEGORY_NAME, PUB_TIME, TITLE,
			CONTENT, URL };

	/**
	 * id maps to the id column, SinaWeiboID to sinaweibo_id, PublishTime to pub_time and ImageUrl
	 * to image_url. The other fields match their column names apart from case and underscores.
	 */
	public int id;
	public int categoryId;
	public String SinaWeiboID;
	public String CategoryName;
	/**
	 * PublishTime is kept as text in pub_time, and no date parsing happens here.
	 */
	public String PublishTime;
	public String Title;
	public String ImageUrl;
	public String Content;
	public String Url;

	public WeiboDbModel() {

	}

	/*
	 * Create Content Value instance
	 * 
	 * @return
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(ID_LOCAL, id);
		contentValues.put(CATEGORY_ID, categoryId);
		contentValues.put(CATEGORY_NAME, CategoryName);
		contentValues.put(SINAWEIBO_ID, SinaWeiboID);
		contentValues.put(PUB_TIME, PublishTime);
		contentValues.put(TITLE, Title);
		contentValues.put(CONTENT, Content);
		contentValues.put(IMAGE_URL, ImageUrl);
		contentValues.put(URL, Url);

		return contentValues;
	}

	public ContentValues updateContentValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(ID_LOCAL, id);
		contentValues.put(CATEGORY_ID, categoryId);
		contentValues.put(CATEGORY_NAME, CategoryName);
		contentValues.put(SINAWEIBO_ID, SinaWeiboID);
		contentValues.put(PUB_TIME, PublishTime);
		contentValues.put(TITLE, Title);
		contentValues.put(CONTENT, Content);
		contentValues.put(IMAGE_URL, ImageUrl);
		contentValues.put(URL, Url);

		return contentValues;
	}

	/**
	 * id and category_id come back through getInt. The cursor must be on a row and hold all nine
	 * columns, each found by name.
	 */
	public WeiboDbModel(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex(ID_LOCAL));
		categoryId = cursor.getInt(cursor.getColumnIndex(CATEGORY_ID));
		SinaWeiboID = cursor.getString(cursor.getColumnIndex(SINAWEIBO_ID));
		CategoryName = cursor.getString(cursor.getColumnIndex(CATEGORY_NAME));
		PublishTime = cursor.getString(cursor.getColumnIndex(PUB_TIME));
		Title = cursor.getString(cursor.getColumnIndex(TITLE));
		Content = cursor.getString(cursor.getColumnIndex(CONTENT));
		ImageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL));
		Url = cursor.getString(cursor.getColumnIndex(URL));		
	}

}
