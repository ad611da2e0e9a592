/*
 * Wraps an untyped app list; toString prints the list through each element's own toString.
 */
package com.dalsaza.project.json.response;

import java.util.List;

public class GetAppResponse{

	public List appList;

	public List getAppList() {
		return this.appList;
	}

	public void setAppList(List appList) {
		this.appList = appList;
	}


	@Override
	public String toString() {
		return "GetAppResponse [appList=" + appList + "]";
	}

}
