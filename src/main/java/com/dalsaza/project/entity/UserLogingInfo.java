/*
 * Holds a user's login details, all six kept as Strings, IsValid and IsVip included, set either
 * field by field or all at once through the six-argument constructor.
 */
package com.dalsaza.project.entity;

public class UserLogingInfo {
	private String UserId;
	private String Email;
	private String weiboId;
	private String Mobile;
	private String IsValid;
	private String IsVip;
	public UserLogingInfo() {
	}
	/**
	 * Arguments must come in field order; since all are Strings, a swapped pair compiles without
	 * complaint.
	 */
	public UserLogingInfo(String userId, String Email, String weiboId, String Mobile, String IsValid, String IsVip) {
		UserId = userId;
		this.Email = Email;
		this.weiboId = weiboId;
		this.Mobile = Mobile;
		this.IsValid = IsValid;
		this.IsVip = IsVip;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setEmail(String Email) {
		this.Email = Email;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

	public void setMobile(String Mobile) {
		this.Mobile = Mobile;
	}

	public void setIsValid(String isValid) {
		this.IsValid = isValid;
	}

	public void setIsVip(String isVip) {
		this.IsVip = isVip;
	}
}
