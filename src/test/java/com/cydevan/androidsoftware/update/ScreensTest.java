/*
 * Robolectric tests for the start screen, the home tiles and the app list screens, together with
 * static helpers that the other test classes reuse. launchApp starts the app's launcher activity,
 * next follows the intent an activity started, and disconnect removes all connectivity. rows reads
 * one text view from every row of a ListView, and tap clicks a row of the placelist and returns
 * the intent it produced. installApps sets up three packages that the list tests expect to be
 * split between the user and system lists.
 */
package com.cydevan.androidsoftware.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start screen, the home tiles and the lists of apps, as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static Activity launchApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent follows whichever activity the manifest marks as the
        // launcher, which the first test expects to be TapTopStart.
        return StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the screen that the activity asked for last. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's record, so two calls on the
        // same activity follow two different starts.
        return StartApp.launch(shadowOf(from).getNextStartedActivity());
    }

    static void disconnect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the network list and the active network info leaves no connection, whichever
        // connectivity API a screen queries.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static List<String> rows(Activity activity, int listId, int textId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // Each row view is built fresh through the adapter with no recycled view, so rows beyond
        // the visible area are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    static Intent tap(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.placelist);
        // The row's view, its position and an id of 0 go to the list's item-click listener; the
        // resulting intent is consumed from the activity's record.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startScreenShowsNativeAdAndOpensHome() throws Exception {
        Activity start = launchApp();
        // Idling lets the posted ad loading finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TapTopStart.class, start.getClass());
        assertEquals(View.GONE, start.findViewById(R.id.banner_layout).getVisibility());
        // With a connection, the banner stays hidden and exactly one native ad view is added.
        assertEquals(1, ((LinearLayout) start.findViewById(R.id.native_ad_container)).getChildCount());

        start.findViewById(R.id.imgStart).performClick();
        assertEquals(MainActivity.class, next(start).getClass());
    }

    @Test
    public void startScreenWithoutConnectionShowsBannerAndToasts() throws Exception {
        disconnect();
        Activity start = launchApp();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the banner layout is shown instead.
        assertEquals(View.VISIBLE, start.findViewById(R.id.banner_layout).getVisibility());

        start.findViewById(R.id.imgStart).performClick();
        assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        // The toast replaces navigation, so nothing was started.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        Activity start = launchApp();
        start.findViewById(R.id.imgStart).performClick();
        Activity home = next(start);
        int[] tiles = {R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4, R.id.ll5, R.id.ll6};
        List<String> opened = new ArrayList<>();
        for (int tile : tiles) {
            home.findViewById(tile).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            // Tiles that open a system settings screen or a share chooser carry no component, so
            // their action is recorded instead. Each intent is consumed right after its click, so
            // the list matches the tiles one to one.
            opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction());
        }
        assertEquals(Arrays.asList(".AppUpdaterActivity", ".SystemAppActivity", ".ScanActivity",
                Settings.ACTION_DEVICE_INFO_SETTINGS, ".SystemDetailsActivity", Intent.ACTION_CHOOSER), opened);
        // The banner ad arrives asynchronously, so the looper runs before the banner's first child
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Test ad", ((TextView) ((LinearLayout) home.findViewById(R.id.banner_container)).getChildAt(0)).getText());
    }

    @Test
    public void homeBannerFailureToastsItsError() throws Exception {
        disconnect();
        StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Without a network, the home screen shows its banner failure as a toast carrying the
        // error text.
        assertEquals("Error: No internet connection", ShadowToast.getTextOfLatestToast());
    }

    private static void installApps() {
        // A labelled user app, a user app with an empty label, and an app installed with the final
        // flag set; the list tests expect the last two only in the system lists.
        StartApp.install("com.example.notes", "Notes", "2.0", false);
        StartApp.install("com.example.blank", "", "1.0", false);
        StartApp.install("com.android.phone", "Phone", "15", true);
    }

    @Test
    public void appListShowsLabelledUserAppsAndOpensAppScreen() throws Exception {
        installApps();
        Activity list = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), AppUpdaterActivity.class));
        List<String> packages = rows(list, R.id.placelist, R.id.txtPackage);
        assertTrue(packages.contains("com.example.notes"));
        // Either an empty label or the set flag keeps an app out of this list.
        assertTrue(!packages.contains("com.example.blank") && !packages.contains("com.android.phone"));
        int notes = packages.indexOf("com.example.notes");
        assertEquals("Notes", rows(list, R.id.placelist, R.id.txtName).get(notes));
        // This screen prefixes the version with 'Version ', while ListApplicationActivity shows it
        // bare.
        assertEquals("Version 2.0", rows(list, R.id.placelist, R.id.txtVersion).get(notes));

        Intent intent = tap(list, notes);
        assertEquals(SystemActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped package reaches SystemActivity in the DetailAPK extra.
        assertEquals("com.example.notes", intent.getStringExtra("DetailAPK"));
    }

    @Test
    public void applicationListShowsLabelledUserApps() throws Exception {
        installApps();
        Activity list = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), ListApplicationActivity.class));
        List<String> packages = rows(list, R.id.placelist, R.id.txtPackage);
        assertTrue(packages.contains("com.example.notes") && !packages.contains("com.example.blank"));
        assertEquals("2.0", rows(list, R.id.placelist, R.id.txtVersion).get(packages.indexOf("com.example.notes")));
        assertEquals("com.example.notes", tap(list, packages.indexOf("com.example.notes")).getStringExtra("DetailAPK"));
    }

    @Test
    public void systemListsShowAllButLabelledUserApps() throws Exception {
        installApps();
        // Both system screens list the complement of the user lists, so the unlabelled user app
        // appears here.
        for (Class<?> screen : Arrays.asList(SystemAppActivity.class, ListSystemActivity.class)) {
            Activity list = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
            List<String> packages = rows(list, R.id.placelist, R.id.txtPackage);
            assertTrue(screen.getName(), packages.contains("com.android.phone") && packages.contains("com.example.blank"));
            assertTrue(screen.getName(), !packages.contains("com.example.notes"));

            Intent intent = tap(list, packages.indexOf("com.android.phone"));
            assertEquals(SystemActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("com.android.phone", intent.getStringExtra("DetailAPK"));
        }
    }

    @Test
    public void updateListShowsThePackagesHandedIn() throws Exception {
        installApps();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListUpdateActivity.class)
                .putStringArrayListExtra("PkListUpdate", new ArrayList<>(Arrays.asList("com.android.phone", "com.example.notes")));
        Activity list = StartApp.launch(intent);
        // Rows follow the order of the PkListUpdate extra, not a sort.
        assertEquals(Arrays.asList("com.android.phone", "com.example.notes"), rows(list, R.id.placelist, R.id.txtPackage));
        assertEquals(Arrays.asList("Phone", "Notes"), rows(list, R.id.placelist, R.id.txtName));

        Intent opened = tap(list, 1);
        assertEquals("com.example.notes", opened.getStringExtra("DetailAPK"));
        // The update list tells the detail screen where it came from through listTitle.
        assertEquals("Update List", opened.getStringExtra("listTitle"));
    }

    @Test
    public void listsShowAnAppRemovedSinceByItsPackageName() throws Exception {
        Intent updates = new Intent(RuntimeEnvironment.getApplication(), ListUpdateActivity.class)
                .putStringArrayListExtra("PkListUpdate", new ArrayList<>(Arrays.asList("com.example.notes", "com.android.phone")));
        for (Intent intent : Arrays.asList(updates, new Intent(RuntimeEnvironment.getApplication(), AppUpdaterActivity.class),
                new Intent(RuntimeEnvironment.getApplication(), ListApplicationActivity.class),
                new Intent(RuntimeEnvironment.getApplication(), ListSystemActivity.class))) {
            // Reinstalled on every pass because the previous pass removed a package.
            installApps();
            Activity list = StartApp.launch(intent);
            // ListSystemActivity doesn't list the notes app, so the phone package is removed there
            // instead.
            String removed = intent.getComponent().getClassName().endsWith("ListSystemActivity") ? "com.android.phone" : "com.example.notes";
            // The removal happens after the list was built. Row views built afterwards must cope
            // with a package that is no longer installed: the name falls back to the package name
            // and the version is left empty.
            shadowOf(list.getPackageManager()).removePackage(removed);
            int row = rows(list, R.id.placelist, R.id.txtPackage).indexOf(removed);
            assertEquals(removed, rows(list, R.id.placelist, R.id.txtName).get(row));
            assertEquals("", rows(list, R.id.placelist, R.id.txtVersion).get(row));
        }
    }
}
