/*
 * Serializable notice with an id, a numeric type, a link, an icon address and text.
 */
package com.dalsaza.project.json.response;

import java.io.Serializable;

public class NoticeModel implements Serializable{

	public int ID;
	public int NoticeType;
	/**
	 * Stays null until set, so toString prints Url=null for a notice without a link.
	 */
	public String Url = null;
	public String IconUrl;
	public String Content;
	        @Override
        public String toString() {
                return "NoticeModel [ID=" + ID + ", NoticeType=" + NoticeType + ", Url="
                                + Url + ", IconUrl=" + IconUrl + ", Content=" + Content + "]";
        }

}
