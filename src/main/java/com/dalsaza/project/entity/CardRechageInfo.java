/*
 * Holds order payment data: card count, reward count and RMB price as floats, plus an order
 * number. Each has a plain getter and setter.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 
 * 订单支付
 * 
 */
public class CardRechageInfo implements Serializable {

	
	private float cardCount;
	private float rewardCount;
	private float RMBPrice;
	private String js_order_num;
	
	

	/**
	 * Returns a double while the field is a float. The value is widened, so 0.1f comes back as
	 * 0.10000000149011612.
	 */
	public double getRMBPrice() {
		return RMBPrice;
	}

	public void setRMBPrice(float rMBPrice) {
		RMBPrice = rMBPrice;
	}

	public float getCardCount() {
		return cardCount;
	}

	public void setCardCount(float cardCount) {
		this.cardCount = cardCount;
	}

	public float getRewardCount() {
		return rewardCount;
	}

	public void setRewardCount(float rewardCount) {
		this.rewardCount = rewardCount;
	}

	public String getJs_order_num() {
		return js_order_num;
	}

	public void setJs_order_num(String js_order_num) {
		this.js_order_num = js_order_num;
	}

	

	

}
