/*
 * Holds one search hit: an ad flag, auto_id, title, author, press_org, cover, description, price,
 * chapter_num and is_cut, each read and written through plain accessors.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class SearchResultModel implements Serializable {

	/**
	 * Its accessors are named isAd and setAd, the boolean getter pattern, rather than getIsAd.
	 */
	private boolean isAd;
	private int auto_id;
	private int chapter_num;
	private String author;
	private String press_org;
	private String tushu_cover;
	private String tushu_desc;
	/**
	 * Kept as a double, so sums of prices carry binary floating-point rounding.
	 */
	private double price;

	public boolean isAd() {
		return isAd;
	}

	public void setAd(boolean ad) {
		isAd = ad;
	}

	public int getAuto_id() {
		return auto_id;
	}

	public void setAuto_id(int auto_id) {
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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getChapter_num() {
		return chapter_num;
	}

	public void setChapter_num(int chapter_num) {
		this.chapter_num = chapter_num;
	}

	public int getIs_cut() {
		return is_cut;
	}

	public void setIs_cut(int is_cut) {
		this.is_cut = is_cut;
	}

	/**
	 * Declared after the accessors that use it; field order has no effect on them.
	 */
	private String title;
	private int is_cut; // 是否删节   1是 0否
}
