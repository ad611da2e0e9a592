/*
 * Holds a book entry much like a search result, but with every value, price and is_cut included,
 * kept as a String, plus a public isTempAdd flag. It can be built empty and filled through
 * setters, or built whole through the eight-argument constructor.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class SpecialMsgBean implements Serializable{
	private String auto_id;
	private String title;
	private String author;
	private String press_org;
	private String tushu_cover;
	private String tushu_desc;
	private String price;
	private String is_cut;
	/**
	 * Defaults to false, is set by neither constructor and is not printed by toString, so it must
	 * be assigned directly.
	 */
	public boolean isTempAdd;//是否保存在临时数据库中
	/**
	 * Leaves every field null and isTempAdd false.
	 */
	public SpecialMsgBean() {
	}
	
	public String getAuto_id() {
		return auto_id;
	}
	public void setAuto_id(String auto_id) {
		this.auto_id = auto_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPress_org() {
		return press_org;
	}
	public void setPress_org(String press_org) {
		this.press_org = press_org;
	}
	public String getTushu_cover() {
		return tushu_cover;
	}
	public void setTushu_cover(String tushu_cover) {
		this.tushu_cover = tushu_cover;
	}
	public String getTushu_desc() {
		return tushu_desc;
	}
	public void setTushu_desc(String tushu_desc) {
		this.tushu_desc = tushu_desc;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getIs_cut() {
		return is_cut;
	}
	public void setIs_cut(String is_cut) {
		this.is_cut = is_cut;
	}
	@Override
	public String toString() {
		return "SpecialMsgBean [auto_id=" + auto_id + ", title=" + title
				+ ", author=" + author + ", press_org=" + press_org
				+ ", tushu_cover=" + tushu_cover + ", tushu_desc=" + tushu_desc
				+ ", price=" + price + ", is_cut=" + is_cut + "]";
	}

	/**
	 * Arguments follow the field order, all as Strings; passing two of them out of order silently
	 * swaps their values because every parameter has the same type.
	 */
	public SpecialMsgBean(String auto_id, String title, String author, String press_org, String tushu_cover, String tushu_desc, String price, String is_cut) {
		this.auto_id = auto_id;
		this.title = title;
		this.author = author;
		this.press_org = press_org;
		this.tushu_cover = tushu_cover;
		this.tushu_desc = tushu_desc;
		this.price = price;
		this.is_cut = is_cut;
	}
}
