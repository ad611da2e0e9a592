// Stand-in for the Youdao ad SDK's settings (com.youdao.sdk.common.YouDaoAd), which no registry
// serves. It keeps the options the app sets.
package com.youdao.sdk.common;

public class YouDaoAd {
    private static final Options OPTIONS = new Options();

    public static Options getYouDaoOptions() {
        return OPTIONS;
    }

    public static class Options {
        public boolean sdkBrowserOpenLandpageEnabled = true;

        public void setSdkBrowserOpenLandpageEnabled(boolean enabled) {
            sdkBrowserOpenLandpageEnabled = enabled;
        }
    }
}
