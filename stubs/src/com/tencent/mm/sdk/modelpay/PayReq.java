// Stand-in for the old WeChat SDK's payment request (com.tencent.mm.sdk.modelpay.PayReq), which
// no registry serves.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    /** Command type of a payment. */
    public static final int COMMAND_PAY = 5;

    public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;

    @Override
    public int getType() {
        return COMMAND_PAY;
    }
}
