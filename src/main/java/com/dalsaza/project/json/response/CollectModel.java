/*
 * Field-only holder for one collected post, with its ids, text, category name and image address.
 */
package com.dalsaza.project.json.response;

/**
 * 微博收藏实体
 */
public class CollectModel {

	public String PublishTime;
	public String Sina_Weibo_Id;
	public String Title;
	public String Content;
	public int Id;
	public String CategoryName;
	public String ImageUrl;


}
