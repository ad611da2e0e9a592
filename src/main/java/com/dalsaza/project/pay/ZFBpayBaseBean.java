/*
 * BaseBean subclass holding an Alipay order reply: a HeadBean header and the sign_info string,
 * with plain getters and setters and no checks.
 */
package com.dalsaza.project.pay;

import com.dalsaza.project.entity.BaseBean;
import com.dalsaza.project.entity.HeadBean;

/**
 * 支付宝支付的订单信息，sign_info 交给支付宝 SDK
 */
public class ZFBpayBaseBean extends BaseBean {

	private HeadBean header;
	private String sign_info;

	public HeadBean getHeader() {
		return header;
	}

	public void setHeader(HeadBean header) {
		this.header = header;
	}

	public String getSign_info() {
		return sign_info;
	}

	public void setSign_info(String sign_info) {
		this.sign_info = sign_info;
	}

}
