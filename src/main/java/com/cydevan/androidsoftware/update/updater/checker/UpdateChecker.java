/*
 * Fetches the store's page for a package and reports one outcome per checkForUpdate call.
 * checkForUpdate starts a new thread that runs check. check makes the HTTP request, pulls the
 * version out of the page with VERSION and ranks it against the installed one with
 * compareVersions. It returns the matching callback call wrapped in a Runnable, which is posted to
 * the activity's UI thread, so the callback never runs on the worker thread.
 */
package com.cydevan.androidsoftware.update.updater.checker;

import android.app.Activity;

import com.cydevan.androidsoftware.update.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the app store for a package's details page off the main thread and reports exactly one
 * outcome to the callback on the activity's UI thread.
 */
public class UpdateChecker {
    /**
     * Captures the text between the softwareVersion attribute's closing '>' and the next '<',
     * trimmed of surrounding whitespace because the group is lazy; for '> 2.1.0 <' the group is
     * '2.1.0'. Only the first match on the page counts.
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<]*?)\\s*<");

    private final Activity activity;
    private final UpdateCallback callback;
    private int mode;

    public UpdateChecker(Activity activity, UpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void checkForUpdate(final String installedVersion, final String packageName) {
        // Each call starts its own thread, so overlapping calls run in parallel and may report in
        // either order.
        new Thread() {
            @Override
            public void run() {
                final Runnable outcome = check(installedVersion, packageName);
                activity.runOnUiThread(outcome);
            }
        }.start();
    }

    private Runnable check(String installedVersion, final String packageName) {
        // Every path returns exactly one Runnable. HTTP 404 gives unpublished, any other non-200
        // status a store error, and an IOException while connecting or reading a network error. A
        // page without a non-empty version gives a check error; otherwise one of the three version
        // outcomes is returned.
        StringBuilder page = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.storeUrl + packageName).openConnection();
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                return new Runnable() { public void run() { callback.onAppUnpublished(); } };
            }
            if (status != HttpURLConnection.HTTP_OK) {
                return new Runnable() { public void run() { callback.onStoreError(); } };
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                // Lines are rejoined with newlines so a version split across lines can still
                // match, since both \s and [^<] match them.
                page.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            return new Runnable() { public void run() { callback.onNetworkError(); } };
        }
        Matcher matcher = VERSION.matcher(page);
        if (!matcher.find() || matcher.group(1).isEmpty()) {
            return new Runnable() { public void run() { callback.onCheckError(); } };
        }
        final String storeVersion = matcher.group(1);
        int order = compareVersions(storeVersion, installedVersion);
        // A higher store version means an update is available; for '2.1.0' against '2.0.3' the
        // second parts, 1 and 0, decide it.
        if (order > 0) {
            return new Runnable() { public void run() { callback.onUpdateAvailable(storeVersion, packageName); } };
        }
        // When either version isn't plain dotted digits, only text equality matters: '2.0-beta'
        // against '1.9' is reported as found, and against '2.0-beta' as up to date.
        if (order == UNORDERED && !storeVersion.equals(installedVersion)) {
            return new Runnable() { public void run() { callback.onUpdateFound(storeVersion, packageName); } };
        }
        // Reached for equal versions and also when the store's version is lower, as with store
        // '3.4' against installed '3.10'.
        return new Runnable() { public void run() { callback.onUpToDate(storeVersion, packageName); } };
    }

    /**
     * Integer.MIN_VALUE can't collide with 1, 0 or -1 and fails the order > 0 test, so versions
     * that can't be compared never count as available.
     */
    private static final int UNORDERED = Integer.MIN_VALUE;

    /** Compares dotted numbers part by part, a missing part counting as 0; UNORDERED when either isn't one. */
    static int compareVersions(String first, String second) {
        // Both strings must be digits separated by single dots, so '', '2.', '2..1' and '2.0-beta'
        // all give UNORDERED.
        if (first == null || second == null || !first.matches("\\d+(\\.\\d+)*") || !second.matches("\\d+(\\.\\d+)*")) {
            return UNORDERED;
        }
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Padding with 0 makes '3.4' equal '3.4.0', and parsing each part as a long ranks
            // '3.10' above '3.4', where a text comparison would not.
            long x = i < a.length ? Long.parseLong(a[i]) : 0;
            long y = i < b.length ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }
}
