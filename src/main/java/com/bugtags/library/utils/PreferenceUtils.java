/*
 * Gives the library's one private preferences file and an editor for it. The log-in, init data and
 * uuid entries are kept there, and edit is just another name for getEditor.
 */
package com.bugtags.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.bugtags.library", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static SharedPreferences.Editor edit(Context context) {
        return getEditor(context);
    }
}
