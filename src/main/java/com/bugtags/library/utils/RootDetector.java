package com.bugtags.library.utils;

import android.os.Build;

import java.io.File;

public class RootDetector {
    /** A build signed with test keys, or an su binary in one of the usual places. */
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
