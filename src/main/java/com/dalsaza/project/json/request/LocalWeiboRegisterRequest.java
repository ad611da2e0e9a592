package com.dalsaza.project.json.request;

/***
 * 新浪用户注册
 */
public class LocalWeiboRegisterRequest {
	//注册邮箱
	public String Email;
	
	//密码
	public String password;
	
}
