/*
 * One search hit pairing Chinese and English text and an audio id with the untyped list of
 * matching posts.
 */
package com.dalsaza.project.json.response;

import java.util.List;

/***
 * 搜索微博 列表 数据模型
 */
public class SearchModel {
  public String Chinese;
  public  String English;
  public  int  AudioID;
  public List  weiboList;
  public List getWeiboList() {
	return weiboList;
}
public void setWeiboList(List list) {
	this.weiboList = list;
}
  
}
