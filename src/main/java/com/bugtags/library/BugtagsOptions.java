/*
 * What the library tracks for the app. All tracking is on by default; a report stores the options
 * under "bugtags_options" and parse reads them back.
 */
package com.bugtags.library;

import com.bugtags.library.issue.JsonWriter;
import com.bugtags.library.utils.JsonData;

import java.io.IOException;

public class BugtagsOptions implements JsonWriter.JsonSerializable {
    private boolean trackingConsoleLog = true;
    private boolean trackingCrashLog = true;
    private boolean trackingUserSteps = true;
    private boolean trackingLocation = true;
    private boolean crashWithScreenshot = true;
    /**
     * versionName and versionCode are null until parse finds their keys, and a null field is left
     * out of the written JSON.
     */
    private String versionName;
    private Integer versionCode;

    /**
     * The five flags are read without a has check, while each version key is checked first; a
     * missing version key sets its field to null rather than keeping the earlier value.
     */
    public void parse(JsonData data) {
        trackingConsoleLog = data.getBoolean("tracking_console_log");
        trackingCrashLog = data.getBoolean("tracking_crash_log");
        trackingUserSteps = data.getBoolean("tracking_user_steps");
        trackingLocation = data.getBoolean("tracking_location");
        crashWithScreenshot = data.getBoolean("crash_with_screenshot");
        versionName = data.has("version_name") ? data.getString("version_name") : null;
        // The code is boxed so that null can mean absent: "version_code": 12 gives Integer 12, and
        // no key gives null.
        versionCode = data.has("version_code") ? Integer.valueOf(data.getInt("version_code")) : null;
    }

    public boolean isTrackingConsoleLog() {
        return trackingConsoleLog;
    }

    public boolean isTrackingCrashLog() {
        return trackingCrashLog;
    }

    public boolean isTrackingUserSteps() {
        return trackingUserSteps;
    }

    public boolean isTrackingLocation() {
        return trackingLocation;
    }

    public boolean isCrashWithScreenshot() {
        return crashWithScreenshot;
    }

    public String getVersionName() {
        return versionName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    @Override
    public void toStream(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("tracking_console_log").value(trackingConsoleLog);
        writer.name("tracking_crash_log").value(trackingCrashLog);
        writer.name("tracking_user_steps").value(trackingUserSteps);
        writer.name("tracking_location").value(trackingLocation);
        writer.name("crash_with_screenshot").value(crashWithScreenshot);
        // Optional keys are omitted rather than written as null, which matches parse's has checks.
        if (versionName != null) {
            writer.name("version_name").value(versionName);
        }
        if (versionCode != null) {
            writer.name("version_code").value(versionCode.intValue());
        }
        writer.endObject();
    }
}
