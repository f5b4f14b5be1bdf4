package com.bugtags.library.issue.log;

public class UserDataReader {
    /** The app's own key/value data for a report, as a JSON object; no file in the project sets any. */
    public static String readUserData() {
        return "{}";
    }
}
