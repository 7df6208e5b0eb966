// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms ShareApi shares to, each with the
// package of the app that receives the share.
package com.umeng.socialize.bean;

/**
 * Two platforms only; Umeng's enum lists many.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm");

    private final String targetPackage;

    SHARE_MEDIA(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public String getTargetPackage() {
        return targetPackage;
    }
}
