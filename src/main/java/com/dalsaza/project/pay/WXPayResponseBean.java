/*
 * BaseBean subclass holding a WeChat Pay prepay reply: a HeadBean header plus appid, partnerid,
 * prepayid, noncestr, timestamp and sign, all as strings with plain getters and setters.
 */
package com.dalsaza.project.pay;

import com.dalsaza.project.entity.BaseBean;
import com.dalsaza.project.entity.HeadBean;

/**
 * 微信支付的预支付信息
 */
public class WXPayResponseBean extends BaseBean {

	private HeadBean header;
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	/**
	 * Kept as a String; the bean does no number parsing or checking.
	 */
	private String timestamp;
	/**
	 * Stored as received; this bean neither builds nor checks the signature.
	 */
	private String sign;

	public HeadBean getHeader() {
		return header;
	}

	public void setHeader(HeadBean header) {
		this.header = header;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
