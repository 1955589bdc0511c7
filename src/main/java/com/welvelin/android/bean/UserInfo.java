/*
 * Serializable holder of a user's id, nickname, gender code, avatar, openid, location and token.
 * toString lists every field in declaration order and quotes the strings.
 */
package com.welvelin.android.bean;

import java.io.Serializable;

/*
    用户对象
  */
public class UserInfo implements Serializable {
    public int user_id;
    public String nickname;
    public int gender;
    public String avatar;
    public String openid;

    public String country;
    public String province;
    public String city;
    public String token;

    @Override
    public String toString() {
        return "UserInfo{" +
                "user_id=" + user_id +
                ", nickname='" + nickname + '\'' +
                ", gender=" + gender +
                ", avatar='" + avatar + '\'' +
                ", openid='" + openid + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
