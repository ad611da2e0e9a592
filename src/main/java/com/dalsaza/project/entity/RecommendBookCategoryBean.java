/*
 * Serializable row of the listening home list, holding cate_id, title and a RecommendBookCategory
 * payload, or a NativeResponse; ListenBookFragment builds ad rows by setting only nativeResponse,
 * which leaves cate_id at 0 and title and data null.
 */
package com.dalsaza.project.entity;

import com.youdao.sdk.nativeads.NativeResponse;

import java.io.Serializable;

/**
 * 听书首页的推荐分类；nativeResponse 不为空时该行是有道广告
 */
public class RecommendBookCategoryBean implements Serializable {

	private int cate_id;
	private String title;
	private RecommendBookCategory data;
	private NativeResponse nativeResponse;

	public int getCate_id() {
		return cate_id;
	}

	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public RecommendBookCategory getData() {
		return data;
	}

	public void setData(RecommendBookCategory data) {
		this.data = data;
	}

	public NativeResponse getNativeResponse() {
		return nativeResponse;
	}

	public void setNativeResponse(NativeResponse nativeResponse) {
		this.nativeResponse = nativeResponse;
	}

}
