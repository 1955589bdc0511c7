/*
 * Holds a token string together with an integer last_time.
 */
package com.welvelin.android.bean;

public class Token {

    public int last_time;
    public String token;
}
