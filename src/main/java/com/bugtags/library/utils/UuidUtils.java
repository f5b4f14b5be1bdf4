package com.bugtags.library.utils;

import android.content.Context;

import java.util.UUID;

public class UuidUtils {
    /** A random id made on first use and kept in the preferences, so it stays for the installation. */
    public static String getUuid(Context context) {
        String uuid = PreferenceUtils.getPreferences(context).getString("x-com.bugtags.library-uuid", "");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtils.getEditor(context).putString("x-com.bugtags.library-uuid", uuid).commit();
        }
        return uuid;
    }
}
