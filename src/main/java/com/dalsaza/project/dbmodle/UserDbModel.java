/*
 * Maps one row of userInformationTable to UserDbModel fields and back. The cursor constructor
 * reads the current row by column name. toContentValues and updateContentValues each put all six
 * projection columns under the same constants.
 */
package com.dalsaza.project.dbmodle;

import android.content.ContentValues;
import android.database.Cursor;

public class UserDbModel {

	// Table Name
	public static final String TABLE_NAME = "userInformationTable";
	// User Weibo Id
	public static final String WEIBO_ID = "user_weibo_id";
	// User Weibo Icon
	public static final String ICON = "user_icon";
	// User name
	public static final String USERNAME = "user_name";
	// User email
	public static final String EMAIL = "email";
	// User is vip?
	public static final String IS_VIP = "is_vip";
	// is valid account
	public static final String IS_VALID = "is_valid";

	public static final String[] projection = { WEIBO_ID, ICON, USERNAME,
			EMAIL, IS_VIP, IS_VALID };

	/**
	 * weibo_id is a long. It is written with the long overload of ContentValues.put and read back
	 * with getLong, so values beyond the int range survive the round trip.
	 */
	public long weibo_id;
	public String icon;
	public String userName;
	public String Email;
	/**
	 * is_vip and is_valid are kept as ints in the table and read with getInt.
	 */
	public int is_vip;
	public int is_valid;

	public UserDbModel() {

	}

	/*
	 * Create Content Value instance
	 * 
	 * @return
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(WEIBO_ID, weibo_id);
		contentValues.put(ICON, icon);
		contentValues.put(USERNAME, userName);
		contentValues.put(EMAIL, Email);
		contentValues.put(IS_VIP, is_vip);
		contentValues.put(IS_VALID, is_valid);
		return contentValues;
	}

	/**
	 * Puts the same keys as toContentValues, so an update also rewrites user_weibo_id.
	 */
	public ContentValues updateContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(WEIBO_ID, weibo_id);
		contentValues.put(ICON, icon);
		contentValues.put(USERNAME, userName);
		contentValues.put(EMAIL, Email);
		contentValues.put(IS_VIP, is_vip);
		contentValues.put(IS_VALID, is_valid);
		return contentValues;
	}

	/**
	 * The cursor must be positioned on a row and hold all six columns, which are found by name.
	 */
	public UserDbModel(Cursor cursor) {

		weibo_id = cursor.getLong(cursor.getColumnIndex(WEIBO_ID));
		icon = cursor.getString(cursor.getColumnIndex(ICON));
		userName = cursor.getString(cursor.getColumnIndex(USERNAME));
		Email = cursor.getString(cursor.getColumnIndex(EMAIL));
		is_vip = cursor.getInt(cursor.getColumnIndex(IS_VIP));
		is_valid = cursor.getInt(cursor.getColumnIndex(IS_VALID));
	}

}
