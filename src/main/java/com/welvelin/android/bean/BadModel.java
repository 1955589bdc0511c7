/*
 * Plain holder of type, message and name strings plus status and code integers.
 */
package com.welvelin.android.bean;

public class BadModel {

    public String type;
    public String message;
    public int status;
    public String name;
    public int code;

}
