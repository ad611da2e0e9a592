/*
 * Field-only holder for one comment: ids, text, author name and two avatar addresses.
 */
package com.dalsaza.project.json.response;

public class SinaWeiboComment {
	public long id;
	public String text;
	public long commentId;
	public String name;
	public String profile_image_url;
	public String avatar_large;
	
}
