/*
 * Holds print options; the values in the initializers are the defaults.
 */
package com.welvelin.android.ui.drawing;

public class PrintSetting {
    public int density = 10;
    public int number = 1;
    public int page = 1;
    public int speed = 1;
    public int paperType;

    public int angel = 0;
    public PrintSetting() {

    }
}
