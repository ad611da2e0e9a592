// Stand-in for the Umeng social SDK's Weibo share callback screen
// (com.umeng.socialize.media.WBShareCallBackActivity), which no registry serves. Sharing is not
// rebuilt, so no Weibo result ever comes back here: the screen closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
