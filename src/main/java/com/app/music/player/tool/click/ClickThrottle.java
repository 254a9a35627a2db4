/*
 * Lets a call through only when no call was allowed during the previous ten seconds, using one
 * timestamp shared by every caller.
 */
package com.app.music.player.tool.click;

public class ClickThrottle {

    private static long lastClickTime;

    /**
     * 防止重复点击
     */
    public static boolean isAllowed() {
        if (lastClickTime == 0 || (System.currentTimeMillis() - lastClickTime) > 10 * 1000) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
}
