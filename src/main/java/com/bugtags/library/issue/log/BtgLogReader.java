/*
 * Returns the library's own debug log text, as DebugLogger currently holds it.
 */
package com.bugtags.library.issue.log;

import com.bugtags.library.utils.DebugLogger;

public class BtgLogReader {
    public static String readLog() {
        return DebugLogger.getText();
    }
}
