/*
 * Wraps one integer system type for the app-list request, and toString echoes that value.
 */
package com.dalsaza.project.json.request;

/***
 * 获取广告application
 */
public class GetAppRequest {
	public int SystemType;
	
	/**
	 * 获取应用的请求信息
	 * @param SystemType
	 */
	public GetAppRequest(int SystemType) {	
		this.SystemType=SystemType;
	}
	
	@Override
	public String toString() {
		return "GetAppRequest [SystemType=" + SystemType + "]";
	}
}
