/*
 * Search keyword result with a count and an untyped list, reached directly or through
 * getKeyWordsList and setKeyWordsList; Count is not checked against the list size.
 */
package com.dalsaza.project.json.response;

import java.util.List;

public class SearchKeyWordResponse{
	public int Count;
	public List KeyWords;
	
	public List getKeyWordsList() {
		return KeyWords;
	}

	public void setKeyWordsList(List list) {
		this.KeyWords = list;
	}

	@Override
	public String toString() {
		return "SearchKeyWordResponse [Count=" + Count + ",KeyWords=" + KeyWords + "]";
	}


}
