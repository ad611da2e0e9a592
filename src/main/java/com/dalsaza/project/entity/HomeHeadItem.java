/*
 * Holds two ints and two strings as public fields: item, num, dayNum and clickNum.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class HomeHeadItem implements Serializable {
	public int item;
	public int num;
	public String dayNum;
	public String clickNum;

}
