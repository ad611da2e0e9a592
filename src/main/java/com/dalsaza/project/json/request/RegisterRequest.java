/*
 * Pairs an email and a password in public fields, both assigned unchecked by the constructor.
 */
package com.dalsaza.project.json.request;

/***
 * 用户注册
 */
public class RegisterRequest {
	//注册邮箱
	public String Email;
	
	//密码
	public String Password;
	
	public RegisterRequest(String Email, String Password) {
		this.Email = Email;
		this.Password = Password;
	}
}
