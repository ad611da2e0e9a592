/*
 * Holds one page of a post list: page and category ids, totals and counts, and the untyped list of
 * posts, reached through getWeiboList and setWeiboList.
 */
package com.dalsaza.project.json.response;

import java.util.List;

/**
 * 本地微博列表 返回字段
 */
public class LocalWeiboListResponse{

public int PageID;

public int CategoryID;
	
	public int Total;

	
public int PageCount;
	
	public int WeibosCount;


  public List mWeiboList;



	public List getWeiboList() {
		return mWeiboList;
	}

	public void setWeiboList(List weiboList) {
		this.mWeiboList = weiboList;
	}

	/**
	 * Prints every field, including the whole list through its elements' own toString.
	 */
	@Override
	public String toString() {
		return "LocalWeiboListResponse [PageID=" + PageID + ", CategoryID="
				+ CategoryID + ", Total=" + Total + ", PageCount=" + PageCount
				+ ", WeibosCount=" + WeibosCount + ", mWeiboList="
				+ mWeiboList + "]";
	}

}
