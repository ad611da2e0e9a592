/*
 * Holds a home list entry: image, title, click count, publish time, link and type id and name. It
 * also has a field for a Youdao native ad response.
 */
package com.dalsaza.project.entity;

import com.youdao.sdk.nativeads.NativeResponse;

import java.io.Serializable;

public class HomeItem implements Serializable {

	public String img;
	public String title;
	public String clickNum;
	public String publishTime;
	public String url;
	public NativeResponse nativeResponse;
	public int auto_id;

	public int type_id;

	public String type_name;
}
