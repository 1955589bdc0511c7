/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.welvelin.android.bean;

public class UpdateApp {
}
