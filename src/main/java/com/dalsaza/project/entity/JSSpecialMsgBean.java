/*
 * Wraps a list of SpecialMsgBean with an isAd flag that starts false. Unlike the other beans here,
 * it does not implement Serializable.
 */
package com.dalsaza.project.entity;

import java.util.ArrayList;

public class JSSpecialMsgBean {
	private ArrayList<SpecialMsgBean> data;
	private boolean isAd = false;

	public boolean isAd() {
		return isAd;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}

	public ArrayList<SpecialMsgBean> getData() {
		return data;
	}

	public void setData(ArrayList<SpecialMsgBean> data) {
		this.data = data;
	}

}
