/*
 * Reads the display size twice into ScreenScale: the app's usable area from the display metrics,
 * and the full resolution, system bars included, from getRealSize.
 */
package com.bugtags.library.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ScreenScale.screenWidth = metrics.widthPixels;
        ScreenScale.screenHeight = metrics.heightPixels;
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        ScreenScale.width = size.x;
        ScreenScale.height = size.y;
    }
}
