/*
 * Robolectric tests run against a local HTTP server from StoreServer, which serves detail pages
 * built from a temporary catalogue of package and version lines. Before each test the server
 * starts on a free port and AppConfig.storeUrl is pointed at it. After each test both are undone,
 * since the URL is static and would otherwise leak into later tests. await pumps the main looper
 * while background threads work; through it the tests watch the app screen, the scan and direct
 * UpdateChecker calls reach their outcomes.
 */
package com.cydevan.androidsoftware.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.cydevan.androidsoftware.update.updater.checker.UpdateCallback;
import com.cydevan.androidsoftware.update.updater.checker.UpdateChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import appstore.StoreServer;

/** The app screen and the scan against the app-store stand-in, and the rules of their outcomes. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private HttpServer store;
    private String defaultStoreUrl;

    @Before
    public void startStore() throws Exception {
        File catalogue = File.createTempFile("catalogue", ".txt");
        catalogue.deleteOnExit();
        // com.example.blank has no version and leads to a check error; a package missing from the
        // catalogue is reported as unpublished.
        Files.write(catalogue.toPath(), Arrays.asList("com.example.notes 2.1.0", "com.example.chess 5.0",
                "com.example.weather 3.4", "com.example.beta 2.0-beta", "com.example.blank"));
        // Port 0 lets the system pick any free port, which is read back from the server's address.
        store = StoreServer.start(0, catalogue.toPath());
        defaultStoreUrl = AppConfig.storeUrl;
        // The URL ends in '?id=' because UpdateChecker appends the package name directly to it.
        AppConfig.storeUrl = "http://127.0.0.1:" + store.getAddress().getPort() + StoreServer.DETAILS_PATH + "?id=";
    }

    @After
    public void stopStore() {
        store.stop(0);
        AppConfig.storeUrl = defaultStoreUrl;
    }

    /** Runs the main looper, a frame at a time, until the condition holds, for 20 seconds at most. */
    static void await(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 50 ms of real sleep come to about 20 seconds. The sleep lets worker
        // threads progress, and each idleFor advances the looper clock by one frame so that posted
        // callbacks run.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Checked once more after the loop, so a timeout fails the test.
        assertTrue("timed out", condition.call());
    }

    private static Activity appScreen(String packageName) throws Exception {
        final Activity screen = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), SystemActivity.class)
                .putExtra("DetailAPK", packageName));
        // The update text stays empty until the check's outcome reaches the UI, so waiting on it
        // means the store has answered.
        await(() -> ((TextView) screen.findViewById(R.id.updateMain)).getText().length() > 0);
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void appScreenShowsTheStoresAnswer() throws Exception {
        StartApp.install("com.example.notes", "Notes", "2.0.3", false);
        StartApp.install("com.example.weather", "Weather", "3.4", false);
        StartApp.install("com.example.gone", "Gone", "1.0", false);

        Activity notes = appScreen("com.example.notes");
        assertEquals("Notes", text(notes, R.id.app_name));
        // Installed 2.0.3 is below the store's 2.1.0, so the card is enabled and green, and a
        // click opens the market page for the package.
        assertEquals("Click to Update", text(notes, R.id.updateMain));
        assertEquals("Version Update: 2.1.0", text(notes, R.id.updateSubMain));
        CardView card = notes.findViewById(R.id.update_card);
        assertTrue(card.isEnabled());
        assertEquals(notes.getResources().getColor(R.color.green), card.getCardBackgroundColor().getDefaultColor());
        card.performClick();
        assertEquals("market://details?id=com.example.notes", shadowOf(notes).getNextStartedActivity().getDataString());

        Activity weather = appScreen("com.example.weather");
        // Equal versions give a disabled gray card that shows the store's version.
        assertEquals("No Update", text(weather, R.id.updateMain));
        assertEquals("Last Version: 3.4", text(weather, R.id.updateSubMain));
        assertFalse(((CardView) weather.findViewById(R.id.update_card)).isEnabled());
        assertEquals(weather.getResources().getColor(R.color.gray),
                ((CardView) weather.findViewById(R.id.update_card)).getCardBackgroundColor().getDefaultColor());

        // com.example.gone is installed but not in the catalogue, so the server's 404 is reported
        // as unpublished.
        assertEquals("App unpublished", text(appScreen("com.example.gone"), R.id.updateSubMain));
        // A package that isn't installed makes the screen finish at once.
        assertTrue(StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), SystemActivity.class)
                .putExtra("DetailAPK", "com.example.missing")).isFinishing());
        // Stopping the server turns the next request into a connection failure.
        store.stop(0);
        assertEquals("Network Error", text(appScreen("com.example.notes"), R.id.updateSubMain));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanHandsOnThePackagesWithUpdates() throws Exception {
        StartApp.install("com.example.notes", "Notes", "2.0.3", false);
        StartApp.install("com.example.chess", "Chess", "4.2", false);
        StartApp.install("com.example.weather", "Weather", "3.4", false);
        // The ripple repeats for ever: frames run only as the clock is moved on, slower than the
        // scan's own pauses, so the rudder stops after the last answer. View animations run as the
        // window is drawn.
        ShadowChoreographer.setPaused(true);
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        final ScanActivity scan = (ScanActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class));

        // The scan is done once its thread has ended and every scanned package has been counted as
        // either checked or having an update. Notes and chess are below the catalogue and weather
        // is equal, which gives two updates.
        await(() -> !scan.scanThread.isAlive() && scan.checkedCount + scan.updateCount == scan.scannedCount);
        assertEquals("Update Wait : 2", text(scan, R.id.numUpdate));
        assertEquals(100, ((ProgressBar) scan.findViewById(R.id.solid_progress)).getProgress());
        assertEquals(100f, ((RoundCornerProgressBar) scan.findViewById(R.id.progress_bar_scan)).getProgress(), 0f);

        View decor = scan.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Animations advance only as the clock moves and the window is drawn. The clock is
        // therefore stepped 100 ms at a time, with one draw per step, for up to 200 steps until
        // the scan starts its next screen; peek leaves that intent queued for the read below.
        for (int i = 0; i < 200 && shadowOf(scan).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(new Canvas(frame));
        }
        Intent handedOn = shadowOf(scan).getNextStartedActivity();
        assertEquals(ListUpdateActivity.class.getName(), handedOn.getComponent().getClassName());
        List<String> updates = new ArrayList<>(handedOn.getStringArrayListExtra("PkListUpdate"));
        // Sorted so that the assertion doesn't depend on the order in which the scan collects
        // packages.
        updates.sort(null);
        assertEquals(Arrays.asList("com.example.chess", "com.example.notes"), updates);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void closingTheScanStopsItsChecks() throws Exception {
        StartApp.install("com.example.notes", "Notes", "2.0.3", false);
        StartApp.install("com.example.chess", "Chess", "4.2", false);
        ShadowChoreographer.setPaused(true);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        controller.get().findViewById(R.id.btn_stop).performClick();
        // Stopping and then destroying the activity must also end the background thread, within
        // one second of the join.
        controller.pause().stop().destroy();
        controller.get().scanThread.join(1000);
        assertFalse(controller.get().scanThread.isAlive());
    }

    /** Records the one outcome that a check reports. */
    static class Outcome implements UpdateCallback {
        /**
         * Each method overwrites this field, so with a fresh Outcome per check a non-null value is
         * the single reported outcome.
         */
        String reported;

        public void onUpdateFound(String storeVersion, String packageName) { reported = "found " + storeVersion; }
        public void onUpdateAvailable(String storeVersion, String packageName) { reported = "available " + storeVersion; }
        public void onUpToDate(String storeVersion, String packageName) { reported = "up to date " + storeVersion; }
        public void onStoreError() { reported = "store error"; }
        public void onCheckError() { reported = "check error"; }
        public void onNetworkError() { reported = "network error"; }
        public void onAppUnpublished() { reported = "unpublished"; }
    }

    private static String check(String installedVersion, String packageName) throws Exception {
        final Outcome outcome = new Outcome();
        // A real started activity supplies runOnUiThread; its posts run only when await idles the
        // main looper.
        UpdateChecker checker = new UpdateChecker(Robolectric.setupActivity(Activity.class), outcome);
        checker.setMode(2);
        checker.checkForUpdate(installedVersion, packageName);
        await(() -> outcome.reported != null);
        return outcome.reported;
    }

    @Test
    public void checkerReportsOneOutcomeByTheStoresAnswer() throws Exception {
        assertEquals("available 2.1.0", check("2.0.3", "com.example.notes"));
        assertEquals("up to date 3.4", check("3.4.0", "com.example.weather"));
        // Store '3.4' against installed '3.10' compares 4 with 10 as numbers, so a lower store
        // version also reads as up to date.
        assertEquals("up to date 3.4", check("3.10", "com.example.weather"));
        // '2.0-beta' is not dotted digits, so the result falls back to text equality: different
        // text gives found, the same text gives up to date.
        assertEquals("found 2.0-beta", check("1.9", "com.example.beta"));
        assertEquals("up to date 2.0-beta", check("2.0-beta", "com.example.beta"));
        assertEquals("check error", check("1.0", "com.example.blank"));
        assertEquals("unpublished", check("1.0", "com.example.unknown"));
        // An empty package name requests the bare URL, and the server's answer there is neither
        // 200 nor 404, which gives a store error.
        assertEquals("store error", check("1.0", ""));
        store.stop(0);
        assertEquals("network error", check("1.0", "com.example.notes"));
    }
}
