/*
 * Top-level issue report that pairs an AppInfo with a DeviceInfo and is written as an object with
 * "app" and "device" entries. The Context constructor gathers the fixed app and device facts, and
 * prepare adds the per-report extra and system snapshot. loadFrom rebuilds both halves from saved
 * JSON.
 */
package com.bugtags.library.issue;

import android.content.Context;
import android.text.TextUtils;

import com.bugtags.library.BugtagsOptions;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.utils.JsonData;

import java.io.IOException;

public class IssueReport implements JsonWriter.JsonSerializable {
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;

    public IssueReport() {

    }

    /**
     * options must be non-null. When it sets a version name or code, that value replaces the one
     * read from the package.
     */
    public IssueReport(Context context, int invokeEvent, BugtagsOptions options) {
        appInfo = new AppInfo(context);
        deviceInfo = new DeviceInfo(context);
        this.getAppInfo().setInvokeEvent(invokeEvent);

        if (!TextUtils.isEmpty(options.getVersionName())) {
            this.getAppInfo().setVersionName(options.getVersionName());
        }

        if (options.getVersionCode() != null) {
            this.getAppInfo().setVersionCode(options.getVersionCode());
        }

        this.getAppInfo().setOptions(options);
    }

    /**
     * Stamps the extra's duration and takes the system snapshot at call time, copying in whatever
     * location the DeviceInfo holds at that moment.
     */
    public void prepare() {
        appInfo.setExtra(new IssueExtra());

        deviceInfo.setSystemInfo(new SystemInfo(SdkConfig.getApplication()));
    }

    /**
     * Null data leaves both parts as they were.
     */
    public void loadFrom(JsonData data) {
        if (data != null) {
            appInfo = new AppInfo();
            appInfo.loadFrom(data.getJsonData("app"));

            deviceInfo = new DeviceInfo();
            deviceInfo.loadFrom(data.getJsonData("device"));
        }
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** The location lives in the DeviceInfo, which copies it into each SystemInfo snapshot. */
    public DeviceInfo getGeoInfo() {
        return deviceInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public void toStream(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("app").value(appInfo);
        writer.name("device").value(deviceInfo);
        writer.endObject();
    }
}
