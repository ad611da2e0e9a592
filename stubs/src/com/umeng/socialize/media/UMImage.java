// Stand-in for the Umeng social SDK's shared image (com.umeng.socialize.media.UMImage), which no
// registry serves: it holds the image URL handed to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
