// Stand-in for the old WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq), which no
// registry serves.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** The command type WeChat answers with for this request. */
    public abstract int getType();
}
