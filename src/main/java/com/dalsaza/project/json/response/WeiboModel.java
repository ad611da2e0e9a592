/*
 * Serializable post record with ids, category name and number, text, title, image address, publish
 * time, link and an untyped list of audio records.
 */
package com.dalsaza.project.json.response;

import java.io.Serializable;
import java.util.List;

public class WeiboModel implements Serializable {
	public int ID;
	//微博ID
	public String SinaWeiboID;
	//微博类别
	public String CategoryName;
	/**
	 * Stored next to CategoryName; nothing here keeps the two in step.
	 */
	public int categoryId;
	
	//微博内容
	public String Content;
	//微博标题
	public String Title;
	//微博图片
	public String ImageUrl;
	//发布时间
	public String PublishTime;
	
	//微博链接
	public String Url;

	// 录音集合
	public List audiosList;

	public List getAudiosList() {
		return audiosList;
	}

	public void setAudiosList(List Audios) {
		this.audiosList = Audios;
	}

	/**
	 * Prints a subset of the fields: ID, categoryId and Url are left out.
	 */
	@Override
	public String toString() {
		return "WeiboModel [ SinaWeiboID=" + SinaWeiboID
				+ ",CategoryName" + CategoryName
				+ ", Content=" + Content + ", ImageUrl="
				+ ImageUrl 
				+ ", PublishTime=" + PublishTime + ", audiosList="
				+ audiosList + ", Title=" + Title + "]";
	}

}
