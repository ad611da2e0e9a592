/*
 * Callbacks for a platform sign-in result map and a sign-up user record, each returning a boolean.
 */
package com.dalsaza.project.weibo;

import com.dalsaza.project.entity.UserInfo;

import java.util.HashMap;

public interface OnLoginListener {
	boolean onSignin(String platform,HashMap<String, Object> res); 
	boolean onSignUp(UserInfo userInfo);
}
