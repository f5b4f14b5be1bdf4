/*
 * Captures the screen for a report. createFilePath names a JPEG in a directory after the current
 * millisecond, and saveScreenshot renders the activity's decor view into a bitmap and writes it
 * there.
 */
package com.bugtags.library.biz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bugtags.library.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotHelper {
    public static String createFilePath(File dir) {
        return new File(dir, "screenshot_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** Draws the activity's window into a JPEG file. */
    public static void saveScreenshot(Activity activity, String filePath) {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so a view with zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                // JPEG at quality 80; an IOException is only logged, and the bitmap is recycled
                // afterwards in both cases.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLogger.error(activity, "can't save screenshot: " + e);
        }
        bitmap.recycle();
    }
}
