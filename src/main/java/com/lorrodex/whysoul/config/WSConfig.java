/*
 * Holds the cloud app id and key as mutable static strings.
 */
package com.lorrodex.whysoul.config;

public class WSConfig {
    public static String LEAN_CLOUD_APP_ID = "YOUR_LEAN_CLOUD_APP_ID";
    public static String LEAN_CLOUD_APP_KEY = "YOUR_LEAN_CLOUD_APP_KEY";
    public static String BUGTAGS_APP_KEY = "YOUR_BUGTAGS_APP_KEY";
}
