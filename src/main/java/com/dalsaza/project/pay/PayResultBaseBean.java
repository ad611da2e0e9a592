/*
 * Response bean for a payment-result query, holding a header with code and message plus a
 * pay_result string that PayUtil reads after a result request.
 */
package com.dalsaza.project.pay;

import com.dalsaza.project.entity.BaseBean;
import com.dalsaza.project.entity.HeadBean;

public class PayResultBaseBean extends BaseBean{

    private HeadBean header;

    /**
     * PayUtil counts a payment as paid only when this is exactly "1"; null or any other value
     * means not paid.
     */
    private String pay_result;

    public HeadBean getHeader() {
        return header;
    }

    public void setHeader(HeadBean header) {
        this.header = header;
    }

    public String getPay_result() {
        return pay_result;
    }

    public void setPay_result(String pay_result) {
        this.pay_result = pay_result;
    }

}
