/*
 * Serializable ad record that can be built empty or copied field by field from a
 * CooperatingAdResponse.
 */
package com.dalsaza.project.json.response;

import java.io.Serializable;

public class CooperatingAdModel implements Serializable {
	public String Title;

	public String Phone;

	public String Content;

	public String Url;

	public String Type;

	public String AvatarUrl;

	/**
	 * Copies the six shared fields; the response's showad field is not carried over. A null
	 * argument throws NullPointerException.
	 */
	public CooperatingAdModel(CooperatingAdResponse coore) {
		this.Title = coore.Title;
		this.Content = coore.Content;
		this.Phone = coore.Phone;
		this.Type = coore.Type;
		this.Url = coore.Url;
		this.AvatarUrl = coore.AvatarUrl;

	}

	public CooperatingAdModel() {
	}

}
