/*
 * Collects device facts for an issue report: brand, model and ABI, OS version and SDK level,
 * carrier name and network type, locale, time-zone offset, root status and screen density. The
 * Context constructor reads them live, and loadFrom restores them from saved JSON. toStream writes
 * the same keys, with the SystemInfo fields flattened into the same object. Latitude and longitude
 * are held here only to be copied into SystemInfo, which is the class that writes them out.
 */
package com.bugtags.library.issue;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.bugtags.library.utils.JsonData;
import com.bugtags.library.utils.RootDetector;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo implements JsonWriter.JsonSerializable {
    private String model;
    private String cpuType = "";
    private String osName = "android";
    private String osVersion;
    private int sdkLevel;
    private String carrierName;
    private String carrierType;
    /**
     * Default to 0.0 and are only used by setSystemInfo; toStream never writes them directly.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String locale;
    private String timeZone;
    private boolean rooted;
    private int screenDpi;
    private String screenDensity;
    private SystemInfo systemInfo;
    /**
     * The carrier readers need this, so the constructor assigns it before calling them. The no-arg
     * constructor leaves it null.
     */
    Context context;

    public DeviceInfo() {

    }

    public DeviceInfo(Context context) {
        this.context = context;

        // Joins the three build values with colons, as brand:model:ABI.
        model = String.format("%s:%s:%s", Build.BRAND, Build.MODEL, Build.CPU_ABI);
        osVersion = Build.VERSION.RELEASE;
        sdkLevel = Build.VERSION.SDK_INT;
        carrierName = readCarrierName();
        carrierType = readCarrierType();
        locale = Locale.getDefault().toString();
        timeZone = getTimeZoneOffset();
        rooted = RootDetector.isRooted();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        screenDpi = metrics.densityDpi;
        screenDensity = String.valueOf(metrics.density);
    }

    /**
     * Formats the default zone's current offset with pattern "Z" and adds a colon after the sign
     * and hours: "+0800" becomes "+08:00" and "-0530" becomes "-05:30". Any exception returns "".
     */
    public static String getTimeZoneOffset() {
        try {
            final Calendar calendar;
            calendar = Calendar.getInstance(TimeZone.getDefault());

            SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());

            String offset = sdf.format(calendar.getTime());
            offset = offset.substring(0, 3) + ":" + offset.substring(3, 5);

            return offset;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Turns a TelephonyManager network type code into a readable name. Any code outside 1 to 15,
     * including 0, gives "UNKNOWN".
     */
    private static String networkTypeName(int networkType) {

        switch (networkType) {
            case 1:
                return "GPRS";
            case 2:
                return "EDGE";
            case 3:
                return "UMTS";
            case 4:
                return "CDMA";
            case 5:
                return "CDMA - EvDo rev. 0";
            case 6:
                return "CDMA - EvDo rev. A";
            case 7:
                return "CDMA - 1xRTT";
            case 8:
                return "HSDPA";
            case 9:
                return "HSUPA";
            case 10:
                return "HSPA";
            case 11:
                return "iDEN";
            case 12:
                return "CDMA - EvDo rev. B";
            case 13:
                return "LTE";
            case 14:
                return "CDMA - eHRPD";
            case 15:
                return "HSPA+";
        }

        return "UNKNOWN";
    }

    /**
     * Returns "" if getting the telephony service or the operator name throws; the exception is
     * only printed.
     */
    private String readCarrierName() {
        String out = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            out = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Falls back the same way as readCarrierName: "" if the read throws, "UNKNOWN" for a code that
     * is not listed.
     */
    private String readCarrierType() {
        String out = "";

        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            out = networkTypeName(telephonyManager.getNetworkType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * systemInfo must be non-null. The current latitude and longitude are copied in at this
     * moment, so setLatitude and setLongitude have to be called first; later calls do not reach a
     * SystemInfo that is already set.
     */
    public void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;

        systemInfo.setLatitude(latitude);
        systemInfo.setLongitude(longitude);
    }

    /**
     * Null data leaves the fields unchanged. SystemInfo loads from the same data object because
     * toStream flattens its fields into it.
     */
    public void loadFrom(JsonData data) {
        if (data != null) {
            model = data.getString("model");
            cpuType = data.getString("cpu_type");
            osName = data.getString("os_name");
            osVersion = data.getString("os_version");
            sdkLevel = data.getInt("sdk_level");
            carrierName = data.getString("carrier");
            carrierType = data.getString("carrier_type");
            locale = data.getString("locale");
            timeZone = data.getString("time_zone");
            rooted = data.getBoolean("rooted");
            screenDpi = data.getInt("screen_dpi");
            screenDensity = data.getString("screen_density");

            systemInfo = new SystemInfo();
            systemInfo.loadFrom(data);
        }
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * These keys must stay in step with loadFrom.
     */
    @Override
    public void toStream(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("model").value(model);
        writer.name("cpu_type").value(cpuType);
        writer.name("os_name").value(osName);
        writer.name("os_version").value(osVersion);
        writer.name("sdk_level").value(sdkLevel);
        writer.name("carrier").value(carrierName);
        writer.name("carrier_type").value(carrierType);
        writer.name("locale").value(locale);
        writer.name("time_zone").value(timeZone);
        writer.name("rooted").value(rooted);
        writer.name("screen_dpi").value(screenDpi);
        writer.name("screen_density").value(screenDensity);

        if (systemInfo != null) {
            systemInfo.writeFields(writer);
        }

        writer.endObject();
    }

    @Override
    public String toString() {
        return super.toString() + " model: " + model + " osName: " + osName + " osVersion: " + osVersion;
    }
}
