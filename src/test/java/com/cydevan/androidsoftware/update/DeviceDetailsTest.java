/*
 * Robolectric tests that reach the details screen through the home tile, with ActivityManager
 * memory set beforehand, and read its list back as two parallel columns of labels and values.
 * details feeds in the memory figures and opens the screen. column reads one text view from every
 * row of the list, and row pairs a label with the value at the same position. The last test drives
 * DeviceUtils.getDeviceType through configuration qualifiers and the PC feature.
 */
package com.cydevan.androidsoftware.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ListView;

import com.cydevan.androidsoftware.update.util.DeviceState;
import com.cydevan.androidsoftware.update.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.List;

/** The device-details screen and the rules its rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsTest {
    private static final long MIB = 1024 * 1024;

    /** Opens the details screen, as the home tile does, on a device with this much memory. */
    private static Activity details(long totalMemory) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = totalMemory;
        // Available memory is fixed at 512 MiB for every screen, so only the total varies between
        // tests.
        memoryInfo.availMem = 512 * MIB;
        // Set before the activity starts, so the screen reads these figures when it builds its
        // rows.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        Activity home = StartApp.launch(new Intent(app, MainActivity.class));
        home.findViewById(R.id.ll5).performClick();
        // Clicking tile ll5 only requests the screen; next starts whichever activity the home
        // screen asked for.
        return ScreensTest.next(home);
    }

    private static List<String> column(Activity activity, int textId) {
        return ScreensTest.rows(activity, R.id.listinfo, textId);
    }

    private static String row(Activity activity, String field) {
        int index = column(activity, R.id.rowField).indexOf(field);
        // Null when the label is absent, which lets a test assert that a row was left out; both
        // columns are read in full on each call and matched by index.
        return index < 0 ? null : column(activity, R.id.rowValue).get(index);
    }

    @Test
    public void detailsListTheDevicesRowsInOrderAndBackCloses() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme One");
        ShadowBuild.setSerial(Build.UNKNOWN);
        // A new process starts with no cached model; an earlier test in this JVM may have cached one.
        DeviceState.getInstance().deviceModel = "";
        // 4096 MiB shows as '4 GB' under Installed RAM, while Total memory uses the platform
        // file-size formatter.
        Activity details = details(4096 * MIB);
        assertEquals(Arrays.asList("Device model", "Device codename", "Device type", "Manufacturer", "Model", "Brand",
                "Board", "Device", "Hardware", "Product", "Installed RAM", "Total memory", "Available memory"),
                column(details, R.id.rowField));
        assertEquals(Arrays.asList("Acme One", Build.DEVICE, "Phone", "Acme", "Acme One", Build.BRAND, Build.BOARD,
                Build.DEVICE, Build.HARDWARE, Build.PRODUCT, "4 GB", Formatter.formatFileSize(details, 4096 * MIB),
                Formatter.formatFileSize(details, 512 * MIB)), column(details, R.id.rowValue));

        details.findViewById(R.id.ib_back).performClick();
        // The finish goes through the main looper, so the looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());
    }

    @Test
    public void installedRamIsRoundedToGigabytesOrFormatted() throws Exception {
        // 1536 MiB reads '1.5 GB', while 768 MiB, below one gigabyte, falls back to the file-size
        // formatter.
        assertEquals("1.5 GB", row(details(1536 * MIB), "Installed RAM"));
        Activity small = details(768 * MIB);
        assertEquals(Formatter.formatFileSize(small, 768 * MIB), row(small, "Installed RAM"));
        // With zero total memory, the Total memory row must be missing.
        Activity none = details(0);
        assertEquals("1.2", row(none, "Installed RAM"));
        assertEquals(null, row(none, "Total memory"));
    }

    @Test
    public void deviceTypeFollowsTheConfiguration() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(1, DeviceUtils.getDeviceType(app));
        // None of these qualifier strings starts with '+', so each replaces the previous
        // configuration instead of adding to it, and each assertion sees one mode at a time.
        RuntimeEnvironment.setQualifiers("large");
        assertEquals(4, DeviceUtils.getDeviceType(app));
        RuntimeEnvironment.setQualifiers("television");
        assertEquals(8, DeviceUtils.getDeviceType(app));
        RuntimeEnvironment.setQualifiers("notround-watch");
        assertEquals(6, DeviceUtils.getDeviceType(app));
        RuntimeEnvironment.setQualifiers("round-watch");
        assertEquals(7, DeviceUtils.getDeviceType(app));
        // A normal-size, ordinary mode would give phone code 1, so the 13 here can only come from
        // the PC feature.
        RuntimeEnvironment.setQualifiers("normal");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PC, true);
        assertEquals(13, DeviceUtils.getDeviceType(app));
    }
}
