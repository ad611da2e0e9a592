// Stand-in for the Youdao ad SDK's video ad view (com.youdao.sdk.video.MediaView), which no
// registry serves. No video ad is ever shown.
package com.youdao.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
