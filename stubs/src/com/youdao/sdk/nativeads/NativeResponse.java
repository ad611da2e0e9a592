// Stand-in for the Youdao ad SDK's loaded ad (com.youdao.sdk.nativeads.NativeResponse), which no
// registry serves. The stand-in ad service never has an ad, so nothing implements this.
package com.youdao.sdk.nativeads;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getIconImageUrl();

    String getMainImageUrl();

    String getClickDestinationUrl();

    boolean isDownloadApk();

    boolean isDownloadApkDetailLink();

    void handleClick(View view);

    void recordImpression(View view);
}
