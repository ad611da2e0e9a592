/*
 * Serializable category record holding only a numeric ID and a name.
 */
package com.dalsaza.project.json.response;

import java.io.Serializable;

public class CategoryModel implements Serializable{
	public int ID;
	public String Name;

}
