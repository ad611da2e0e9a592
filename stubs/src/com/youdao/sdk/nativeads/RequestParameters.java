// Stand-in for the Youdao ad SDK's request settings (com.youdao.sdk.nativeads.RequestParameters),
// which no registry serves. The app sets none.
package com.youdao.sdk.nativeads;

public class RequestParameters {
    public static class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
