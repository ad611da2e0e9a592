/*
 * Field-only login result carrying an error code, message and the user's account state.
 */
package com.dalsaza.project.json.response;

public class LocalLoginResponse {
	public int ErrCode;
	public String Msg;
public String 	ExpirationDate;
public int	IsVip;
public int	IsValid;
public String	WeiboID;
public String	Email;
public int	UserID;
}
