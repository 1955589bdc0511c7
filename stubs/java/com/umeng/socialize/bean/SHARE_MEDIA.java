/*
 * Stand-in for the Umeng share SDK (a sign-in service): the platforms the app signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, FACEBOOK, GOOGLEPLUS
}
