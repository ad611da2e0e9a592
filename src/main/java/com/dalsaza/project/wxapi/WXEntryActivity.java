/*
 * Empty subclass; all its behavior comes unchanged from WXCallbackActivity.
 */
package com.dalsaza.project.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
