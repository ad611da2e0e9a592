/*
 * Holds one page of ProductInfo results, stored in the Weibos list, with the paging figures
 * PageId, Total, PageCount and WeibosCount plus a CategoryID, all through plain accessors.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable{
	
	private int PageId;
	private int Total;
	private int PageCount;
	/**
	 * Kept apart from Weibos; setting one does not update the other, so callers wanting the list
	 * length should not assume the two match.
	 */
	private int WeibosCount;
	/**
	 * Must hold serializable elements for Java serialization of the Product to succeed.
	 */
	private List<ProductInfo> Weibos;
	private String CategoryID;
	public String getCategoryID() {
		return CategoryID;
	}
	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
	}
	public int getPageId() {
		return PageId;
	}
	public void setPageId(int pageId) {
		PageId = pageId;
	}
	public int getTotal() {
		return Total;
	}
	public void setTotal(int total) {
		Total = total;
	}
	public int getPageCount() {
		return PageCount;
	}
	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}
	public int getWeibosCount() {
		return WeibosCount;
	}
	public void setWeibosCount(int weibosCount) {
		WeibosCount = weibosCount;
	}
	public List<ProductInfo> getWeibos() {
		return Weibos;
	}
	public void setWeibos(List<ProductInfo> weibos) {
		Weibos = weibos;
	}
	@Override
	public String toString() {
		return "Product [CategoryID=" + CategoryID + ", PageId=" + PageId
				+ ", Total=" + Total + ", PageCount=" + PageCount
				+ ", WeibosCount=" + WeibosCount + ", Weibos=" + Weibos + "]";
	}
	
}
