/*
 * Static store for SDK settings shared across the library. setApplication must run before init,
 * because init reads the device id, the saved access token and the permission flag through that
 * application, and it copies the tracking flags from the options. Changing the token or the
 * language rebuilds the request config from buildHeaders and gives it to ImageLoader, so image
 * requests carry the new values. The other setters change only their field. The action getters
 * prefix fixed action names with the package name.
 */
package com.bugtags.library.biz;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bugtags.library.BugtagsOptions;
import com.bugtags.library.BugtagsService;
import com.bugtags.library.network.ImageLoader;
import com.bugtags.library.network.RequestConfig;
import com.bugtags.library.utils.PreferenceUtils;
import com.bugtags.library.utils.UuidUtils;

import java.util.HashMap;
import java.util.Locale;

public class SdkConfig {
    /**
     * Empty until init runs; buildHeaders sends whatever value is current.
     */
    private static String appKey = "";
    /**
     * Null until init sets it, and isNotProduction dereferences it, so that call must come after
     * init.
     */
    private static ServerConfig.Environment environment;
    private static String uuid = "";
    private static String lang = "";
    private static Application application;
    private static String accessToken = "";
    /**
     * Holds the unreplaced template until init substitutes the host; for example, a host H yields
     * H/api.
     */
    private static String apiUrl = "{HOST}/api";
    private static String hostTemplate = "{HOST}/api";
    private static int osType = 2;
    private static String sdkVersion = "1.0.9";
    private static String packageName;

    /**
     * Mirrored in preferences: init loads it and setPermissionRequested writes it back under the
     * same key.
     */
    private static boolean permissionRequested = false;
    private static boolean crashLogEnabled;
    private static boolean consoleLogEnabled;
    private static boolean userStepsEnabled;
    private static boolean locationEnabled;
    private static boolean anonymous;
    private static boolean screenshotOnCrash;

    /**
     * Sends the event type and start flag to BugtagsService as intent extras. Before
     * setApplication there is no context, so only a warning is logged.
     */
    public static void setInvokeEvent(int type, boolean isStart) {
        Context context = getApplication();
        if (context != null) {
            Intent invokeIntent = new Intent(context, BugtagsService.class);
            invokeIntent.putExtra("start_type", 9);
            invokeIntent.putExtra("invocation_event_type", type);
            invokeIntent.putExtra("invocation_event_start_type", isStart);
            context.startService(invokeIntent);
        } else {
            Log.w("Bugtags", "*****Warning! Method:setInvokeEvent should be called after Bugtags.start!*****");
        }
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
        // commit writes synchronously, so the next init restores this token. The request config is
        // then rebuilt so ImageLoader sends the new access-token header.
        PreferenceUtils.edit(application).putString("x-com.bugtags.library-access_token", token).commit();
        RequestConfig requestConfig = new RequestConfig.Builder().baseUrl(SdkConfig.getApiUrl()).headers(SdkConfig.buildHeaders()).build();
        ImageLoader.getInstance().setConfig(requestConfig);
    }

    public static void init(String key, String pkg, ServerConfig.Environment env, BugtagsOptions options) {
        consoleLogEnabled = options.isTrackingConsoleLog();
        crashLogEnabled = options.isTrackingCrashLog();
        userStepsEnabled = options.isTrackingUserSteps();
        locationEnabled = options.isTrackingLocation();
        screenshotOnCrash = options.isCrashWithScreenshot();
        anonymous = false;
        environment = env;
        // Substitutes into hostTemplate rather than apiUrl, so the placeholder is still there on
        // any later init.
        apiUrl = hostTemplate.replace("{HOST}", environment.getHost());
        appKey = key;
        
        uuid = UuidUtils.getUuid(application);
        lang = Locale.getDefault().toString();
        // Defaults to an empty token when none has been saved.
        accessToken = PreferenceUtils.getPreferences(application).getString("x-com.bugtags.library-access_token", "");
        permissionRequested = PreferenceUtils.getPreferences(application).getBoolean("x-com.bugtags.library-permission-req", false);
        packageName = pkg;
    }

    public static void setCrashLogEnabled(boolean newCrashLogEnabled) {
        crashLogEnabled = newCrashLogEnabled;
    }

    public static boolean isCrashLogEnabled() {
        return crashLogEnabled;
    }

    public static void setLang(String newLang) {
        // Empty or unchanged values are ignored, so the image loader config is rebuilt only on a
        // real change.
        if (!TextUtils.isEmpty(newLang) && !newLang.equals(lang)) {
            lang = newLang;
            RequestConfig requestConfig = new RequestConfig.Builder().baseUrl(SdkConfig.getApiUrl()).headers(SdkConfig.buildHeaders()).build();
            ImageLoader.getInstance().setConfig(requestConfig);
        }
    }

    /**
     * Each value is read when this runs, so a config built earlier keeps the old values until it
     * is rebuilt.
     */
    public static HashMap buildHeaders() {
        HashMap headers = new HashMap();
        headers.put("uuid", getUuid());
        headers.put("access-token", getAccessToken());
        headers.put("sdk-version", getSdkVersion());
        headers.put("os-type", String.valueOf(getOsType()));
        headers.put("lang", lang);
        headers.put("app-key", getAppKey());
        return headers;
    }

    public static String getCancelAction() {
        // For example, the package com.example.app gives
        // com.example.app.com.bugtags.library.fab.cancel. Before init, packageName is null and the
        // prefix becomes the text null.
        return String.format("%s.%s", packageName, "com.bugtags.library.fab.cancel");
    }

    public static String getConfirmAction() {
        return String.format("%s.%s", packageName, "com.bugtags.library.fab.confirm");
    }

    public static String getPortalAction() {
        return String.format("%s.%s", packageName, "com.bugtags.library.fab.portal");
    }

    public static String getReportAction() {
        return String.format("%s.%s", packageName, "com.bugtags.library.fab.report");
    }

    public static String getRestartLogAction() {
        return String.format("%s.%s", packageName, "com.bugtags.library.fab.restart.log");
    }

    public static void setConsoleLogEnabled(boolean newConsoleLogEnabled) {
        consoleLogEnabled = newConsoleLogEnabled;
    }

    public static boolean isConsoleLogEnabled() {
        return consoleLogEnabled;
    }
    
    public static void setUserStepsEnabled(boolean newUserStepsEnabled) {
        userStepsEnabled = newUserStepsEnabled;
    }

    public static boolean isUserStepsEnabled() {
        return userStepsEnabled;
    }
    
    public static void setAnonymous(boolean newAnonymous) {
        anonymous = newAnonymous;
    }

    public static boolean isLocationEnabled() {
        return locationEnabled;
    }

    public static void setPermissionRequested(boolean permissionRequested) {
        SdkConfig.permissionRequested = permissionRequested;

        PreferenceUtils.edit(getApplication()).putBoolean("x-com.bugtags.library-permission-req", permissionRequested).commit();
    }

    public static boolean isScreenshotOnCrash() {
        return screenshotOnCrash;
    }

    public static boolean isAnonymous() {
        return anonymous;
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static boolean isNotProduction() {
        // True for any environment other than PRODUCTION.
        return !environment.equals(ServerConfig.Environment.PRODUCTION);
    }

    public static String getAppKey() {
        return appKey;
    }

    public static int getOsType() {
        return osType;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void refreshUuid() {
        // Re-reads the id only; configs already built from buildHeaders are not rebuilt here.
        uuid = UuidUtils.getUuid(application);
    }

    public static String getUuid() {
        return uuid;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isPermissionRequested() {
        return permissionRequested;
    }
}
