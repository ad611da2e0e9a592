package com.dalsaza.project;

import com.umeng.socialize.media.WBShareCallBackActivity;

/*********************************
 * @ClassName: WBShareActivity
 * @Description: 微博分享回调的activity
 **********************************/
public class WBShareActivity extends WBShareCallBackActivity {
}
