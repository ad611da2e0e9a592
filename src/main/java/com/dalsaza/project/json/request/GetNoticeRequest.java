/*
 * Wraps one integer system type for the notice request, and toString echoes that value.
 */
package com.dalsaza.project.json.request;

/***
 * 获取公告
 */
public class GetNoticeRequest {
	public int SystemType ;
	
	/**
	 * 获取公告的请求信息
	 * 
	 * @param SystemType
	 */
	public GetNoticeRequest(int SystemType) {	
		this.SystemType=SystemType;
	}
	
	@Override
	public String toString() {
		return "GetNoticeRequest [SystemType=" + SystemType + "]";
	}
}
