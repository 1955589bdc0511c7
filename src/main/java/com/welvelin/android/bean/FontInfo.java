/*
 * Serializable record of one font: index, name, key, English name, hash, progress and status.
 */
package com.welvelin.android.bean;

import java.io.Serializable;

public class FontInfo implements Serializable {
    public int index;
    public String name;
    public  String key;
    public String name_en;
    public String hash;
    public int progress;
    public int status;
}
