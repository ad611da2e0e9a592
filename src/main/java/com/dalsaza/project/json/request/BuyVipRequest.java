/*
 * Holds the user id and props id for a VIP purchase, both set once in the constructor.
 */
package com.dalsaza.project.json.request;

/***
 * 购买会员
 */
public class BuyVipRequest {
	public int userId;
	public int propsId;
	
    public BuyVipRequest(int userId, int propsId) { 
        this.userId = userId;
        this.propsId = propsId;
    }
}
