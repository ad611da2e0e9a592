/*
 * Serializable holder for one ad's title, phone, content, links, type, avatar and Weibo item id,
 * with a toString for debugging.
 */
package com.dalsaza.project.json.response;

import java.io.Serializable;

public class AdInfoModel  implements Serializable{

	public String Title;
	public String Phone;
	public String Content;
	public String Url;
	public String Type;
	public String AvatarUrl;
	public int Weibo_item_id;
	@Override
	public String toString() {
		return "AdInfoModel [Title=" + Title + ", Phone=" + Phone + ", Content=" + Content + ", Url=" + Url + ", Type=" + Type + ", Avatar_Url=" + AvatarUrl
				+ "]";
	}
}
