package com.dalsaza.project.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalsaza.project.util.Constants;

/**
 * WeChat opens this exact package and class name with its pay response. The response's extras go
 * on to the pay screen as the broadcast it waits for, and this screen closes.
 */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent(Constants.WX_PAY_CALLBACK_FLAG);
        result.setPackage(getPackageName());
        result.putExtras(getIntent());
        sendBroadcast(result);
        finish();
    }
}
