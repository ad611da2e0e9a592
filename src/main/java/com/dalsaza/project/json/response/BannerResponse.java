package com.dalsaza.project.json.response;

import java.io.Serializable;

/**
 * Serializable banner record with the same three fields as BannerModel; its toString prints only
 * PicUrl and Url.
 */
public class BannerResponse implements Serializable{
	
	public String Show;
	public String PicUrl;
	public String Url;
	
	@Override
	public String toString() {
		return "BannerResponse [PicUrl=" + PicUrl + "Url" + Url +"]";
	}

}
