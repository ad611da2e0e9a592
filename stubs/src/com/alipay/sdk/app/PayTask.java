// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which no registry serves.
// Billing is not rebuilt: every payment answers unpaid, with the result status the app reads as
// "cancelled by the user" (6001). Only test code may set PAID to have it answer paid (9000); then,
// as Alipay does, it first tells the merchant's server: a GET to the order's notify_url with its
// out_trade_no.
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayTask {
    /** Set by tests alone; main code never sets it. */
    public static volatile boolean PAID = false;

    public PayTask(Activity activity) {
    }

    /** Blocking, as the real SDK is: callers run it off the main thread. */
    public String pay(String orderInfo) {
        if (!PAID) {
            return "resultStatus={6001};memo={};result={}";
        }
        String tradeNo = "", notifyUrl = "";
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                tradeNo = pair.substring(13);
            } else if (pair.startsWith("notify_url=")) {
                notifyUrl = pair.substring(11);
            }
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl + "?out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8")).openConnection();
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            return "resultStatus={6002};memo={};result={}";
        }
        return "resultStatus={9000};memo={};result={}";
    }
}
