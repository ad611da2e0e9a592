/*
 * Bundles the user id, feedback text and email into public fields. The constructor assigns them
 * without checks, and toString prints all three.
 */
package com.dalsaza.project.json.request;

/***
 * 用户反馈
 */
public class FeedBackRequest {
	public int UserID;
	public String Content;
	public String Email;
	
	public FeedBackRequest(int UserID,String Content, String Email) {
		this.UserID = UserID;
		this.Content = Content;
		this.Email=Email;
	}
	@Override
	public String toString() {
		return "FeedBackRequest [UserID=" + UserID + ", Content=" + Content
				+ ",Email=" + Email + "]";
	}
}
