package com.dalsaza.project.pay;

import com.dalsaza.project.entity.BaseBean;

/**
 * 微信支付结果
 */
public class WXresultBaseBean extends BaseBean {

}
