/*
 * Plain holder of a key string and a name string.
 */
package com.welvelin.android.bean;

public class IconBean {
    public String key;
    public String name;
}
