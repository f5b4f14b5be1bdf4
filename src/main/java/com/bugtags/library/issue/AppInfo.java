/*
 * Describes the host app inside an issue report: package id, label, version name and code, debug
 * or release state, and the event that triggered the report. It is filled either from the
 * PackageManager through the Context constructor or from saved JSON through loadFrom. toStream
 * writes the same keys that loadFrom reads, so a saved report round-trips. IssueExtra's fields go
 * flat into the same JSON object, while BugtagsOptions is nested under "bugtags_options".
 */
package com.bugtags.library.issue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.bugtags.library.BugtagsOptions;
import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.JsonData;

import java.io.IOException;

public class AppInfo implements JsonWriter.JsonSerializable {
    /**
     * Captured once, when the class is first loaded. setExtra measures from this point, so each
     * duration counts from class load, not from the start of that report.
     */
    private static Long launchTime = SystemClock.elapsedRealtime();
    private String appId;
    private String appName;
    /**
     * Only loadFrom sets these. The empty-string defaults make toStream write "" rather than null
     * for a report built from a Context.
     */
    private String executableId = "";
    private String executableName = "";
    private String versionName;
    private int versionCode;
    private String releaseState;
    private int invokeEvent;
    private IssueExtra extra;
    private BugtagsOptions options;

    public AppInfo() {

    }

    public AppInfo(Context context) {
        // appId has to be assigned first, because every read method below looks the package up by
        // appId.
        appId = context.getPackageName();
        appName = readAppName(context);
        versionName = readVersionName(context);
        versionCode = readVersionCode(context);
        releaseState = readReleaseState(context);
    }

    /**
     * Returns null if the package lookup fails; the failure is only logged.
     */
    private String readAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        String out = null;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(appId, 0);
            out = (String) pm.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLogger.logError(this, "Can't get app name");
        }

        return out;
    }

    private String readVersionName(Context context) {
        String out = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(appId, 0);

            out = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLogger.logError(this, "Can't get version name");
        }

        return out;
    }

    /**
     * Falls back to 0 when the package cannot be found.
     */
    private int readVersionCode(Context context) {
        int out = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(appId, 0);

            out = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLogger.logError(this, "Can't get version code");
        }

        return out;
    }

    /**
     * Debuggable builds report "debug". Everything else, including a failed lookup, reports
     * "release".
     */
    private String readReleaseState(Context context) {
        try {
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(appId, 0);
            if ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return BuildType.DEBUG.value;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLogger.logError(this, "Can't get release state");
        }

        return BuildType.RELEASE.value;
    }

    public String getAppId() {
        return appId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setOptions(BugtagsOptions options) {
        this.options = options;
    }

    /**
     * extra must be non-null. Its duration is the milliseconds between class load and this call;
     * for example, loading at 5000 ms elapsed and calling setExtra at 65000 ms gives 60000.
     */
    public void setExtra(IssueExtra extra) {
        this.extra = extra;

        this.extra.setDuration(SystemClock.elapsedRealtime() - launchTime);
    }

    /**
     * Null data leaves every field as it was. IssueExtra loads from the same data object because
     * toStream writes its fields flat into it. A fresh BugtagsOptions is parsed from the nested
     * "bugtags_options" object.
     */
    public void loadFrom(JsonData data) {
        if (data != null) {
            appId = data.getString("id");
            appName = data.getString("name");
            executableId = data.getString("executable_id");
            executableName = data.getString("executable_name");
            versionName = data.getString("version_name");
            versionCode = data.getInt("version_code");
            releaseState = data.getString("release_state");

            invokeEvent = data.getInt("invoke_event");

            extra = new IssueExtra();
            extra.loadFrom(data);

            options = new BugtagsOptions();
            options.parse(data.getJsonData("bugtags_options"));
        }
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setInvokeEvent(int invokeEvent) {
        this.invokeEvent = invokeEvent;
    }

    /**
     * These keys must match the ones loadFrom reads; extra and options are left out when null.
     */
    @Override
    public void toStream(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("id").value(appId);
        writer.name("name").value(appName);
        writer.name("executable_id").value(executableId);
        writer.name("executable_name").value(executableName);
        writer.name("version_name").value(versionName);
        writer.name("version_code").value(versionCode);
        writer.name("release_state").value(releaseState);
        writer.name("invoke_event").value(invokeEvent);

        if (extra != null) {
            extra.writeFields(writer);
        }

        if (options != null) {
            writer.name("bugtags_options").value(options);
        }

        writer.endObject();
    }

    @Override
    public String toString() {
        return super.toString() + " id: " + appId + " name: " + appName + " versionName: " + versionName;
    }

    /**
     * Each constant's value string is what toStream writes as "release_state".
     */
    public enum BuildType {
        DEBUG("debug"), RELEASE("release");

        private String value;

        BuildType(String value) {
            this.value = value;
        }

    }
}
