/*
 * Holds the untyped Result list of a search, with a getter and setter.
 */
package com.dalsaza.project.json.response;

import java.util.List;

public class SearchResponse{
	public List Result;
	
	public List getResuleList() {
		return Result;
	}

	public void setResuleList(List list) {
		this.Result = list;
	}
	
}
