package com.bugtags.library.issue.log;

import com.bugtags.library.utils.FileUtils;

import java.io.IOException;

public class ConsoleLogReader {
    /** The last 500 lines this process wrote to the system log; "" where logcat cannot run. */
    public static String readLog() {
        try {
            Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-t", "500",
                    "--pid=" + android.os.Process.myPid()});
            return new String(FileUtils.readStream(logcat.getInputStream()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
