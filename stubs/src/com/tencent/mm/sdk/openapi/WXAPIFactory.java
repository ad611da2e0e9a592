// Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), which no
// registry serves. The WeChat app, and so WeChat Pay, is not there: isWXAppInstalled() and
// sendReq() answer false. Only test code may set WX_APP_PAYS: then WeChat is "installed" and
// answers each request as paid, as WeChat does: it starts the app's <package>.wxapi.WXPayEntryActivity
// with the response's command type and error code 0 as extras. Before that, as WeChat Pay does, it
// tells the merchant's server that a payment request was paid: a GET to the notify address the
// server registered, here <the app's backend setting, URLS.getBaseUrl()>tushuV6/payNotify, with its prepay_id.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalsaza.project.util.URLS;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.net.HttpURLConnection;
import java.net.URL;

public class WXAPIFactory {
    /** Set by tests alone; main code never sets it. */
    public static volatile boolean WX_APP_PAYS = false;

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return WX_APP_PAYS;
            }

            @Override
            public boolean isWXAppInstalled() {
                return WX_APP_PAYS;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!WX_APP_PAYS) {
                    return false;
                }
                if (req instanceof PayReq) {
                    try {
                        URL notify = new URL(URLS.getBaseUrl() + "tushuV6/payNotify?prepay_id=" + Uri.encode(((PayReq) req).prepayId));
                        HttpURLConnection c = (HttpURLConnection) notify.openConnection();
                        c.getResponseCode();
                        c.disconnect();
                    } catch (Exception e) {
                        return false;
                    }
                }
                Intent result = new Intent();
                result.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                result.putExtra("_wxapi_command_type", req.getType());
                result.putExtra("_wxapi_baseresp_errcode", 0);
                result.putExtra("_wxapi_baseresp_transaction", req.transaction);
                context.startActivity(result);
                return true;
            }
        };
    }
}
