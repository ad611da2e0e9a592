/*
 * Ad data as received, with an extra showad string that CooperatingAdModel does not copy.
 */
package com.dalsaza.project.json.response;

public class CooperatingAdResponse {
	public String Title;
	public String Phone;
	public String Content;

	public String showad;
	public String Url;
	public String Type;
	public String AvatarUrl;

	/**
	 * Prints under the label AdInfoModel and leaves out showad.
	 */
	@Override
	public String toString() {
		return "AdInfoModel [Title=" + Title + ", Phone=" + Phone + ", Content=" + Content + ", Url="
				+ Url + ", Type=" + Type + ", Avatar_Url=" + AvatarUrl + "]";
	}

}
