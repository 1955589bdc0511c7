/*
 * Holds a single integer field named last.
 */
package com.welvelin.android.bean;

public class SmsBean {

    public int last;

}
