/*
 * The library's own log: each line goes to the Android log under the tag "Bugtags" and is kept
 * (the last 200 lines) for the btg_log of an issue.
 */
package com.bugtags.library.utils;

import android.util.Log;

import java.util.LinkedList;

public class DebugLogger {
    private static final LinkedList<String> lines = new LinkedList<String>();

    public static void log(Object sender, String message) {
        write(Log.INFO, sender, message);
    }

    public static void debug(Object sender, String message) {
        write(Log.DEBUG, sender, message);
    }

    public static void error(Object sender, String message) {
        write(Log.ERROR, sender, message);
    }

    public static void logError(Object sender, String message) {
        error(sender, message);
    }

    private static void write(int priority, Object sender, String message) {
        String line = sender.getClass().getSimpleName() + ": " + message;
        Log.println(priority, "Bugtags", line);
        synchronized (lines) {
            lines.add(line);
            if (lines.size() > 200) {
                lines.removeFirst();
            }
        }
    }

    public static String getText() {
        synchronized (lines) {
            StringBuilder text = new StringBuilder();
            for (String line : lines) {
                text.append(line).append('\n');
            }
            return text.toString();
        }
    }
}
