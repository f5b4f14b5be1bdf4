package com.bugtags.library.utils;

/** Filled by DeviceUtils.init: the display's full resolution and the app's screen area. */
public class ScreenScale {
    public static int width;
    public static int height;
    public static int screenWidth;
    public static int screenHeight;
}
