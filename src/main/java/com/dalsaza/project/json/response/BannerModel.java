/*
 * Data holder for one banner: a Show flag, picture address and link.
 */
package com.dalsaza.project.json.response;

public class BannerModel {
	public String Show;
	public String PicUrl;
	public String Url;
	@Override
	public String toString() {
		return "BannerModel [Show=" + Show + ", PicUrl=" + PicUrl + ", Url="
				+ Url + "]";
	}
	

}
