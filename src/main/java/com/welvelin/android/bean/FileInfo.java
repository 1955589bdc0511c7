/*
 * Serializable pair of a file path and a file name.
 */
package com.welvelin.android.bean;

import java.io.Serializable;

public class FileInfo implements Serializable {
    public String path;
    public String name;
}
