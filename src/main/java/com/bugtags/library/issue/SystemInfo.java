/*
 * Takes a snapshot of runtime state when an issue is reported: orientation, battery level and
 * status, Wi-Fi SSID, time, screen size, disk and memory figures, and a location copied in by
 * DeviceInfo. The Context constructor gathers each value with its own fallback, so one failed read
 * does not stop the others. loadFrom restores the fields from JSON. writeFields emits them as
 * name/value pairs into an object the caller has already opened, which is why it never begins or
 * ends an object itself.
 */
package com.bugtags.library.issue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.JsonData;
import com.bugtags.library.utils.ScreenScale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class SystemInfo {
    /**
     * Used only by the readers that the Context constructor calls; null after the no-arg
     * constructor.
     */
    private Context context;

    private String orientation;
    /**
     * Level divided by scale, for example 57 of 100 gives 0.57; stays 0.0 if the read fails.
     */
    private float batteryLevel = 0.0f;
    private int batteryState;
    private String wifi;
    private String timeFormat;
    private long time = 0L;
    private String screenResolution = "";
    private double diskFree = 0.0;
    private double diskTotal = 0.0;
    private double memoryFree = 0.0;
    private double memoryTotal = 0.0;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public SystemInfo() {

    }

    public SystemInfo(Context context) {
        this.context = context;

        orientation = readOrientation();
        batteryLevel = readBatteryLevel();
        wifi = readWifiSsid();
        batteryState = readBatteryState();
        timeFormat = formatTime();
        time = System.currentTimeMillis();

        // Width and height come from the static ScreenScale fields, for example "1080x1920".
        screenResolution = String.format("%dx%d", ScreenScale.width, ScreenScale.height);

        try {
            File sdcardDirectory = Environment.getExternalStorageDirectory();
            StatFs sdStat = new StatFs(sdcardDirectory.getPath());

            File rootDirectory = Environment.getDataDirectory();
            StatFs rootStat = new StatFs(rootDirectory.getPath());

            // Each total adds the external storage volume and the data partition, computing block
            // count times block size in doubles so large volumes do not overflow an int. Example:
            // 1,000,000 blocks of 4096 bytes on each volume gives 8,192,000,000. Any exception
            // leaves both figures at 0.0.
            diskTotal = (double) sdStat.getBlockCount() * (double) sdStat.getBlockSize() + (double) rootStat.getBlockCount() * (double) rootStat.getBlockSize();
            diskFree = (double) sdStat.getAvailableBlocks() * (double) sdStat.getBlockSize() + (double) rootStat.getAvailableBlocks() * (double) rootStat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        readMemoryInfo();
    }

    /**
     * Returns "rotation:orientation", the display rotation followed by the configuration
     * orientation, for example "1:2".
     */
    private String readOrientation() {
        int orientation = context.getResources().getConfiguration().orientation;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int rotation = windowManager.getDefaultDisplay().getRotation();

        return String.format("%d:%d", rotation, orientation);
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, so no receiver stays
     * registered. Result is level divided by scale, for example 45 of 100 gives 0.45. Any
     * exception leaves 0.0.
     */
    private float readBatteryLevel() {
        float out = 0.0f;

        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            out = (float) level / (float) scale;
        } catch (Exception e) {
            DebugLogger.log(this, "Can't not get battery level");
        }

        return out;
    }

    /**
     * Returns the SSID only while Wi-Fi is connected or connecting and the SSID is non-empty.
     * Otherwise, or on any exception, it returns "".
     */
    private String readWifiSsid() {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();

                if (info != null && !TextUtils.isEmpty(info.getSSID())) {
                    return info.getSSID();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Uses the same sticky-broadcast read as readBatteryLevel. Returns BATTERY_STATUS_UNKNOWN when
     * the status extra is missing or the read throws.
     */
    private int readBatteryState() {
        int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        } catch (Exception e) {
            DebugLogger.log(this, "Can't not get charging status");
        }

        return status;
    }

    /**
     * Uses this thread's DateFormat from the static ThreadLocal, because one DateFormat instance
     * must not be shared between threads.
     */
    private String formatTime() {
        DateFormat sdf = dateFormat.get();

        return sdf.format(new Date());
    }

    /**
     * Above SDK level 16 the figures come from ActivityManager.MemoryInfo in bytes. Lower levels
     * parse /proc/meminfo, taking the second whitespace-separated token of lines one, two and
     * four, which are in kB, and multiplying by 1024. Example: "MemTotal: 512000 kB" splits into
     * ["MemTotal:", "512000", "kB"] and gives 524288000.0 bytes.
     */
    private void readMemoryInfo() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memInfo);

                memoryTotal = memInfo.totalMem;
                memoryFree = memInfo.availMem;
            } catch (Exception e) {
                DebugLogger.log(this, "Can't not memmory info");
            }
        } else {
            try (FileReader fileReader = new FileReader("/proc/meminfo");
                 BufferedReader reader = new BufferedReader(fileReader, 8192)) {
                String total = reader.readLine().split("\\s+")[1];
                String buffers = reader.readLine().split("\\s+")[1];

                // the third line is skipped
                reader.readLine();
                String free = reader.readLine().split("\\s+")[1];

                memoryTotal = Double.parseDouble(total) * 1024.0;
                // Free memory on this path is the sum of the second-line and fourth-line values.
                memoryFree = (Double.parseDouble(buffers) + Double.parseDouble(free)) * 1024.0;
            } catch (Exception e) {
                DebugLogger.log(this, "Can't not memmory info");
            }
        }
    }

    public String getOrientation() {
        return orientation;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * data must be non-null; DeviceInfo.loadFrom calls this only inside its own null check.
     */
    public void loadFrom(JsonData data) {
        orientation = data.getString("orientation");
        wifi = data.getString("wifi");
        batteryLevel = (float) data.getDouble("battery_level");
        batteryState = data.getInt("battery_state");
        timeFormat = data.getString("time_fmt");
        time = data.getLong("time");
        screenResolution = data.getString("screen_resolution");
        diskFree = data.getDouble("disk_free");
        diskTotal = data.getDouble("disk_total");
        memoryFree = data.getDouble("memory_free");
        memoryTotal = data.getDouble("memory_total");
        latitude = data.getDouble("latitude");
        longitude = data.getDouble("longitude");
    }

    /**
     * Must be called between the caller's beginObject and endObject, because it only adds fields.
     * Keys must match the ones loadFrom reads.
     */
    public void writeFields(JsonWriter writer) throws IOException {
        writer.name("orientation").value(getOrientation());
        writer.name("wifi").value(getWifi());
        writer.name("battery_level").value(getBatteryLevel());
        writer.name("battery_state").value(getBatteryState());
        writer.name("time_fmt").value(getTimeFormat());
        writer.name("time").value(getTime());
        writer.name("screen_resolution").value(screenResolution);
        writer.name("disk_free").value(getDiskFree());
        writer.name("disk_total").value(getDiskTotal());
        writer.name("memory_free").value(getMemoryFree());
        writer.name("memory_total").value(getMemoryTotal());
        writer.name("latitude").value(getLatitude());
        writer.name("longitude").value(getLongitude());
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getWifi() {
        return wifi;
    }

    public int getBatteryState() {
        return batteryState;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public long getTime() {
        return time;
    }

    public double getDiskFree() {
        return diskFree;
    }

    public double getDiskTotal() {
        return diskTotal;
    }

    public double getMemoryFree() {
        return memoryFree;
    }

    public double getMemoryTotal() {
        return memoryTotal;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * One DateFormat per thread, shared by every SystemInfo built on that thread.
     */
    private static final ThreadLocal<DateFormat> dateFormat = new ThreadLocalDateFormat();
}
