// Stand-in for the Umeng social SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA), which
// no registry serves: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, SINA, WEIXIN, WEIXIN_CIRCLE
}
