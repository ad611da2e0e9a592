/*
 * Registration result: user id, validity and VIP flags and email, all printed by toString on one
 * line.
 */
package com.dalsaza.project.json.response;

public class RegisterResponse {

	public int UserID;
	public int IsValid;
	public int IsVip;
	public String Email;

	@Override
	public String toString() {
		return "LocalWeiboLoginResponse [UserID=" + UserID + ",IsValid ="
				+ IsValid + ",IsVip =" + IsVip + ",Email =" + Email + "]";
	}


}
