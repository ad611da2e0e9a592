/*
 * Holds a purchase result: a header, the order number, the price as text, two float amounts and a
 * book id, each with a getter and a setter.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class BuyBookBean implements Serializable {

	private HeadBean header;
	private String js_order_num;
	private String price;
	private float js_money;
	private float cash;
	/**
	 * Starts at -1 and keeps that value until setBook_id is called.
	 */
	private int book_id=-1;

	public HeadBean getHeader() {
		return header;
	}

	public int getBook_id() {
		return book_id;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public void setHeader(HeadBean header) {
		this.header = header;
	}

	public String getJs_order_num() {
		return js_order_num;
	}

	public void setJs_order_num(String js_order_num) {
		this.js_order_num = js_order_num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public String toString() {
		// Leaves out js_money, cash and book_id.
		return "BuyBookBean [header=" + header + ", js_order_num="
				+ js_order_num + ", price=" + price + "]";
	}

	public float getJs_money() {
		return js_money;
	}

	public void setJs_money(float js_money) {
		this.js_money = js_money;
	}

	public float getCash() {
		return cash;
	}

	public void setCash(float cash) {
		this.cash = cash;
	}

}
