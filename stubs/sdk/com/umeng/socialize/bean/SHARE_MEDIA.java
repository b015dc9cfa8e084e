package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform type: the platforms the app shares to.
 */
public enum SHARE_MEDIA {
    /**
     * Only six here; Umeng's SHARE_MEDIA lists many more platforms.
     */
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, SMS
}
