/*
 * Holds the current user's profile in static fields shared by every instance, filled from the
 * private preferences file "userinfo". initUserInfo copies the stored values into the statics,
 * Clear_User_Info resets them and wipes that file, and is_expire compares the loaded expiry string
 * with the current time. The Context given to the constructor is used only to open that file.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *保存用户的状态信息
 *@Description 保存用户信息
 *
 */
public class UserState {

	public static long USER_WEIBO_ID = 0;//用户的微博ID
	public static String USER_NAME = "";
	public static String USER_PROFILE_URL = "";
	public static String AVATAR_LARGE = "";
	public static boolean HAS_FOLLOW = false;
	public static int IS_VIP = 0;
	public static int IS_VALID = 0;
	public static int USER_ID = 0;
	public static String  EMAIL = "";
	public static boolean ISLOGEDIN = false;
	public static String USER_TYPE = "";
	public static int NOTIFY_COUNT = 0;
	/**
	 * vip_days and SHOUJIHAO_LOGIN are neither reset by Clear_User_Info nor loaded by
	 * initUserInfo.
	 */
	public static long vip_days = 0;
	public static String  expiration_date = "";
	public static int SHOUJIHAO_LOGIN = 0;
	long expiration_date1 = 0;
	Date time = null;
	DateFormat formatDate = null;
	Date time_string = null;
	private Context context;
	public UserState(Context context){
		this.context = context;
	}
	public void Clear_User_Info(){
		USER_WEIBO_ID = 0;//用户的微博ID
		USER_NAME = "";
		USER_PROFILE_URL = "";
		AVATAR_LARGE = "";
		HAS_FOLLOW = false;
		IS_VIP = 0;
		IS_VALID = 0;
		USER_ID = 0;
		EMAIL = "";
		ISLOGEDIN = false;
		USER_TYPE = "";
		NOTIFY_COUNT = 0;
		expiration_date = "";
		//私有数据
		SharedPreferences mSharedPreferences = context.getSharedPreferences("userinfo", 0);
	    // Removes every key in the file, not only the ones initUserInfo reads back.
	    mSharedPreferences.edit().clear().commit();	
	}
	public void initUserInfo(){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("userinfo", 0);
		USER_WEIBO_ID = mSharedPreferences.getLong("USER_WEIBO_ID",0);//用户的微博ID
		USER_NAME = mSharedPreferences.getString("USER_NAME", "");
		USER_PROFILE_URL = mSharedPreferences.getString("USER_PROFILE_URL","");
		AVATAR_LARGE = mSharedPreferences.getString("AVATAR_LARGE","");
		HAS_FOLLOW = mSharedPreferences.getBoolean("HAS_FOLLOW",false);
		IS_VIP = mSharedPreferences.getInt("IS_VIP",0);
		IS_VALID = mSharedPreferences.getInt("IS_VALID", 0);
		USER_ID = mSharedPreferences.getInt("USER_ID", 0);
		ISLOGEDIN =  mSharedPreferences.getBoolean("ISLOGEDIN",false);
		EMAIL =  mSharedPreferences.getString("EMAIL","");
		USER_TYPE =  mSharedPreferences.getString("USER_TYPE","");
		expiration_date = mSharedPreferences.getString("expiration_date","");
	}
	/**
	 * Returns true only when expiration_date parses as yyyy-MM-dd HH:mm:ss and lies after now. For
	 * example, an expiry one hour ahead gives a difference of 3600000 ms, so the result is true.
	 * An empty string gives false. If parsing fails, the comparison uses whatever expiration_date1
	 * already held, which is 0 on a new instance, so the result is false.
	 */
	public boolean is_expire(){
		boolean ok = false;
		if(!expiration_date.equals("")){
			time = new Date();
			formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				time_string = formatDate.parse(expiration_date);
				expiration_date1 = time_string.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(expiration_date1 - time.getTime() > 0){
				ok = true;
			}
		}
		return ok;
	}
}
