/*
 * Creates a bugtags folder under both the app's files and cache directories on init, then hands
 * them out. Both getters return null until init has run.
 */
package com.bugtags.library.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    private static File storageDir;
    private static File cacheDir;

    public static void init(Context context) {
        storageDir = new File(context.getFilesDir(), "bugtags");
        cacheDir = new File(context.getCacheDir(), "bugtags");
        // mkdirs also returns false when the folder already exists; its result is not used.
        storageDir.mkdirs();
        cacheDir.mkdirs();
    }

    /** Where issues wait until they are uploaded. */
    public static File getStorageDir() {
        return storageDir;
    }

    /** Where screenshots are written. */
    public static File getCacheDir() {
        return cacheDir;
    }
}
