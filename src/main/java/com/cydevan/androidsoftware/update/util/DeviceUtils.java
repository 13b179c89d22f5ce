/*
 * Static readers of device facts: Build fields, system properties fetched by reflection,
 * ActivityManager memory figures, and a device-type code derived from the resource configuration
 * and package features. Nothing is kept between calls. Each memory call queries the system afresh,
 * so a total and an available figure read in two calls come from two separate snapshots.
 */
package com.cydevan.androidsoftware.update.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Reads the device: Build fields, system properties, memory and the configuration.
 */
public class DeviceUtils {
    public static final int MEMORY_TYPE_UNKNOWN = 0;
    /**
     * Indexed by memory type code; index 0 is the empty name that goes with MEMORY_TYPE_UNKNOWN.
     */
    private static final String[] MEMORY_TYPE_NAMES = {"", "LPDDR", "LPDDR2", "LPDDR3", "LPDDR4", "LPDDR5"};

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceCodename() {
        return Build.DEVICE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getPlatform() {
        return getSystemProperty("ro.board.platform");
    }

    public static String getRilSerial() {
        return getSystemProperty("ril.serialnumber");
    }

    public static String getUnknown() {
        return Build.UNKNOWN;
    }

    /** The value of a system property, empty when the device has none. */
    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection. The empty
            // second argument is the default returned for an unset key, and any reflection failure
            // also yields an empty string.
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    public static long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    public static int toMegabytes(long bytes) {
        // Integer division truncates: 1536 MiB worth of bytes gives 1536, and one byte fewer gives
        // 1535.
        return (int) (bytes / (1024 * 1024));
    }

    public static String getMemoryTypeName(int memoryType) {
        // Codes outside 1 to 5, including 0 and negatives, give an empty name; 3 gives LPDDR3.
        return memoryType > 0 && memoryType < MEMORY_TYPE_NAMES.length ? MEMORY_TYPE_NAMES[memoryType] : "";
    }

    /**
     * One of the codes that SystemDetailsActivity.deviceTypeName maps: a watch 6, or 7 with a round
     * screen; a television 8; a PC 13; a large or extra-large screen a tablet 4; else a phone 1.
     */
    public static int getDeviceType(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The mask keeps only the UI mode type bits and drops the night-mode bits that share the
        // field.
        int uiMode = configuration.uiMode & Configuration.UI_MODE_TYPE_MASK;
        if (uiMode == Configuration.UI_MODE_TYPE_WATCH) {
            return configuration.isScreenRound() ? 7 : 6;
        }
        if (uiMode == Configuration.UI_MODE_TYPE_TELEVISION) {
            return 8;
        }
        // Checked after watch and television but before screen size, so a PC with a large screen
        // still gets 13.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PC)) {
            return 13;
        }
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // SCREENLAYOUT_SIZE_XLARGE is above SCREENLAYOUT_SIZE_LARGE, so >= covers both; small,
        // normal and undefined sizes give a phone.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 4 : 1;
    }
}
