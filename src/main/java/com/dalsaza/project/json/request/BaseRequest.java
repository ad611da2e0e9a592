/*
 * Holds the OS description and the request data type. The constructor fills OSInfo from
 * SystemUtil.OsInfo, and requestType starts at 0, which equals REQUEST_JSON.
 */
package com.dalsaza.project.json.request;

import com.dalsaza.project.util.SystemUtil;

/**
 * 请求参数的基类<br/>
 */
public class BaseRequest {
	/**
	 * These are the values for requestType. REQUEST_TYPE_KEY and OS_INFO are key names, not
	 * values.
	 */
	public static final int REQUEST_JSON=0;
	public static final int REQUEST_XML=1;
	public static final String REQUEST_TYPE_KEY="request_data_type";
	
	//操作系统信息
	public static final String OS_INFO="OSInfo";
	private String OSInfo;

	private int requestType;


	public BaseRequest() {
		super();
		setOSInfo(SystemUtil.OsInfo);
	}

	@Override
	public String toString() {
		return "BaseRequest [OSInfo=" + OSInfo + ", version="
				+  ", requestType=" + requestType + "]";
	}

	public String getOSInfo() {
		return OSInfo;
	}

	public void setOSInfo(String OSInfo) {
		this.OSInfo = OSInfo;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

}
