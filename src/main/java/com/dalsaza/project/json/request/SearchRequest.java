/*
 * Holds one search keyword from the constructor, stored as given, even when null or empty.
 */
package com.dalsaza.project.json.request;

/***
 * 搜索
 */
public class SearchRequest {
	public String KeyWord;
	
	public SearchRequest(String k) {
		this.KeyWord = k;
	}
	
	@Override
	public String toString() {
		return "SearchRequest [KeyWord=" + KeyWord + "]";
	}
	
	
}
