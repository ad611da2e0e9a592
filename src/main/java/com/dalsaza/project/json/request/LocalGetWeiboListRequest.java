/*
 * Bundles the user, category, page, screen size and weibo user id for a list request.
 */
package com.dalsaza.project.json.request;

/***
 * 获取微博列表
 */
public class LocalGetWeiboListRequest {
	public int UserID;
	public int CategoryID;

	public int PageID;
	public int ResWidth;
	public int ResHeight;
	public String from;
	public String wbuserid;
	
	/**
	 * toString leaves out from and wbuserid.
	 */
	@Override
	public String toString() {
		return "LocalGetWeiboListRequest [UserID=" + UserID
				+ ", CategoryID=" + CategoryID + ", ResWidth=" + ResWidth
				+ ", ResHeight=" + ResHeight + ",PageID=" + PageID + "]";
	}
	
	public LocalGetWeiboListRequest(int UserID, int CategoryID,
									int PageID, int ResWidth, int ResHeight,String wbuserid) {
		this.UserID = UserID;
		this.CategoryID = CategoryID;
		this.PageID = PageID;
		this.ResWidth = ResWidth;
		this.ResHeight = ResHeight;
		this.wbuserid = wbuserid;
		// from is a fixed literal rather than a constructor argument, so every instance sends the
		// same value.
		this.from = "Adnroid";
	}
}
