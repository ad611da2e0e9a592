/*
 * Album picture entry exposed as public fields with no accessors; clickNum is kept as a String.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class PickedAlbumItem implements Serializable {

	
	public String name;//图片名称
	public String picUrl;//完整的图片URL
	public String url;//显示在UI中的图片URL
	public int auto_id;
	public String clickNum;//点击量
}
