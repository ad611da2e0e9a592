// Stand-in for the Youdao ad SDK's failure reasons (com.youdao.sdk.nativeads.NativeErrorCode),
// which no registry serves.
package com.youdao.sdk.nativeads;

public enum NativeErrorCode {
    /** The ad service had no ad to give. */
    NO_FILL
}
