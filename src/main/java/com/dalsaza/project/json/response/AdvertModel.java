/*
 * Serializable holder for an advert's image URL, click URL and Show value, with a toString that
 * prints all three.
 */
package com.dalsaza.project.json.response;

import java.io.Serializable;

public class AdvertModel implements Serializable{
	public String ImageUrl;
	public String ClickUrl;
	public String Show;
	@Override
	public String toString() {
		return "AdvertModel [ImageUrl=" + ImageUrl + ",ClickUrl="+ ClickUrl + ",Show=" + Show + "]";
	}	
}
