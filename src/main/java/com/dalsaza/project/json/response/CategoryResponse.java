/*
 * Category record with ID, name and an untyped Categories list, reachable directly or through its
 * getter and setter.
 */
package com.dalsaza.project.json.response;

import java.util.List;

public class CategoryResponse{
	public int ID;
	public String Name;
	public List Categories;
	
	
	
	public List getCategories() {
		return Categories;
	}


	public void setCategories(List categories) {
		Categories = categories;
	}


	
}
