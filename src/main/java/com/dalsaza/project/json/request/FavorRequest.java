/*
 * Carries the user id, post id and favorite flag. With no constructor, the fields default to 0 or
 * null.
 */
package com.dalsaza.project.json.request;

/***
 * 收藏
 */
public class FavorRequest {
	public int UserID;
	public String WeiboID;
	public int AddFavorite;
	
	
	@Override
	public String toString() {
		return "FavorRequest [UserID=" + UserID + ", WeiboID=" + WeiboID
				+ ",AddFavorite=" + AddFavorite + "]";
	}
	
}
