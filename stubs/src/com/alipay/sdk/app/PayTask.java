// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which no registry serves.
// Billing is not rebuilt: every payment answers unpaid, with the result status the app reads as
// "cancelled by the user" (6001). Only test code may set PAID to have it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Set by tests alone; main code never sets it. */
    public static volatile boolean PAID = false;

    public PayTask(Activity activity) {
    }

    /** Blocking, as the real SDK is: callers run it off the main thread. */
    public String pay(String orderInfo) {
        return "resultStatus={" + (PAID ? "9000" : "6001") + "};memo={};result={}";
    }
}
