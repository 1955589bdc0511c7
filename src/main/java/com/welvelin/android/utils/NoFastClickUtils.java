/*
 * Flags a click as too fast when it comes within 500 ms of the previous call from any caller.
 */
package com.welvelin.android.utils;

public class NoFastClickUtils {
    // 点击时间间隔的设定
    private static int spaceTime = 500;
    private static long lastClickTime;

    /**
     * 避免响应多次点击真理返回为true
     *
     * @return
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick;
        if (currentTime - lastClickTime <= spaceTime) {
            isFastClick = true;
        } else {
            isFastClick = false;
        }
        // Updated on every call, so taps 400 ms apart keep returning true.
        lastClickTime = currentTime;
        return isFastClick;
    }

}
