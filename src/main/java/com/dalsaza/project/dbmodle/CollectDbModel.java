/*
 * Maps one row of the "collect" table, which holds collected items, for use both by ORMLite,
 * through its annotations, and by raw Android SQLite code, through the Cursor constructor and the
 * ContentValues builders. The ORMLite annotations spell out the column names as literals, while
 * the Cursor and ContentValues code uses the static name constants. The two sets of names must
 * therefore stay identical, or the two access paths will address different columns.
 */
package com.dalsaza.project.dbmodle;

import android.content.ContentValues;
import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 
 * 收藏表model
 */
@DatabaseTable(tableName = "collect")
public class CollectDbModel implements Serializable {

	/**
	 * Generated by ORMLite on insert. Neither the Cursor constructor nor the ContentValues methods
	 * read or write it.
	 */
	@DatabaseField(generatedId = true)
	private int _id;

	/**
	 * Mapped for ORMLite only: the Cursor constructor and both ContentValues methods leave
	 * data_type out, even though a DATA_TYPE constant exists.
	 */
	@DatabaseField(columnName = "data_type")
	public int data_type;

	@DatabaseField(columnName = "collect_data_id")
	public int dataId;

	@DatabaseField(columnName = "title", defaultValue = "")
	public String Title;

	@DatabaseField(columnName = "content", defaultValue = "")
	public String Content;

	@DatabaseField(columnName = "category_name", defaultValue = "")
	public String CategoryName;

	@DatabaseField(columnName = "image_url", defaultValue = "")
	public String ImageUrl;

	@DatabaseField(columnName = "pub_time", defaultValue = "")
	public String PublishTime;

	@DatabaseField(columnName = "user_name", defaultValue = "")
	public String UserName;

	@DatabaseField(columnName = "ownernumber", defaultValue = "")
	public String ownerNumber;

	/**
	 * ORMLite needs this no-argument constructor to create objects when it loads rows.
	 */
	public CollectDbModel() {

	}

	/**
	 * Reads the row the cursor is currently on, so the cursor must already be positioned on a row.
	 * It must also contain every column listed here, because getColumnIndex returns -1 for a
	 * missing column and the getter then fails. data_type and _id are left at their defaults.
	 */
	public CollectDbModel(Cursor mCursor) {
		this.dataId = mCursor
				.getInt(mCursor.getColumnIndex(COLLECT_DATA_ID));
		this.Title = mCursor.getString(mCursor.getColumnIndex(TITLE));
		this.Content = mCursor.getString(mCursor.getColumnIndex(CONTENT));
		this.CategoryName = mCursor.getString(mCursor
				.getColumnIndex(CATEGORY_NAME));
		this.ImageUrl = mCursor.getString(mCursor.getColumnIndex(IMAGE_URL));
		this.PublishTime = mCursor
				.getString(mCursor.getColumnIndex(PUB_TIME));
		this.UserName = mCursor
				.getString(mCursor.getColumnIndex(USER_NAME));
		this.ownerNumber = mCursor.getString(mCursor
				.getColumnIndex(OWNER_NUMBER));
	}

	/**
	 * Each constant must match the columnName given in the field annotations above.
	 */
	public static final String COLLECT_DATA_ID = "collect_data_id";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String CATEGORY_NAME = "category_name";
	public static final String IMAGE_URL = "image_url";
	public static final String PUB_TIME = "pub_time";
	public static final String OWNER_NUMBER = "ownernumber";
	public static final String DATA_TYPE = "data_type";
	public static final String USER_NAME = "user_name";

	/**
	 * Builds the values for an insert, keyed by the name constants. _id is left out so the
	 * database can assign it, and data_type is left out as well.
	 */
	public ContentValues toContentValues() {
		ContentValues mContentValues = new ContentValues();

		mContentValues.put(COLLECT_DATA_ID, this.dataId);
		mContentValues.put(TITLE, this.Title);
		mContentValues.put(CONTENT, this.Content);
		mContentValues.put(CATEGORY_NAME, this.CategoryName);
		mContentValues.put(IMAGE_URL, this.ImageUrl);
		mContentValues.put(PUB_TIME, this.PublishTime);
		mContentValues.put(USER_NAME, this.UserName);
		mContentValues.put(OWNER_NUMBER, this.ownerNumber);
		return mContentValues;
	}

	/**
	 * Puts exactly the same keys and values as toContentValues.
	 */
	public ContentValues updateContentValues() {
		ContentValues mContentValues = new ContentValues();

		mContentValues.put(COLLECT_DATA_ID, this.dataId);
		mContentValues.put(TITLE, this.Title);
		mContentValues.put(CONTENT, this.Content);
		mContentValues.put(CATEGORY_NAME, this.CategoryName);
		mContentValues.put(IMAGE_URL, this.ImageUrl);
		mContentValues.put(PUB_TIME, this.PublishTime);
		mContentValues.put(USER_NAME, this.UserName);
		mContentValues.put(OWNER_NUMBER, this.ownerNumber);
		return mContentValues;
	}

}
