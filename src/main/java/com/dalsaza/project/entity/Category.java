/*
 * Holds one category's ID and Name; CategoryAdapter displays only the Name.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 口语练习的分类
 */
public class Category implements Serializable {

	/**
	 * ID reads 0 when it is unset.
	 */
	private int ID;
	private String Name;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

}
