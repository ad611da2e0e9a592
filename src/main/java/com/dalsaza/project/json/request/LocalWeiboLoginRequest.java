/*
 * Stores one 64-bit weibo id set by the constructor, and toString prints it.
 */
package com.dalsaza.project.json.request;

/***
 * 用户登录
 */
public class LocalWeiboLoginRequest {
	public long WeiboID;
	public LocalWeiboLoginRequest(long WeiboID) {
		this.WeiboID = WeiboID;
	}
	
	@Override
	public String toString() {
		return "LocalWeiboLoginRequest [WeiboID=" + WeiboID + "]";
	}
	
	
}
