/*
 * The start: does the host's part under Robolectric and no more. It installs the device's apps
 * listed in stubs/device-apps.txt, resolves the manifest's launcher, starts it, renders its screen
 * to target/start-screen.png and prints the texts on the screen.
 *
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.cydevan.androidsoftware.update;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * RobolectricTestRunner gives the test an Android application and package manager; NATIVE graphics
 * mode makes Canvas drawing produce real pixels, so the PNG that start writes shows the rendered
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Installs an app on the device, with a plain icon of its own colour. */
    public static void install(String packageName, String label, String version, boolean system) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = version;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(packageManager).installPackage(packageInfo);
        // ORing with 0xFF000000 makes the colour opaque, and the low 24 bits come from
        // String.hashCode, so a name always gets the same colour; for example, hash 0x00123456
        // gives 0xFF123456.
        shadowOf(packageManager).setApplicationIcon(packageName, new ColorDrawable(0xFF000000 | packageName.hashCode()));
    }

    /** Starts the activity that the intent names, as the launcher would. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // Class.forName loads the activity named by the intent's component, and setup() runs the
        // activity through create, start, resume and making it visible, as a launch would.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    @Test
    public void start() throws Exception {
        // Each line needs exactly four tab-separated fields: package, label, version and kind.
        // Lines starting with # are skipped, as is a line whose empty last field split drops; only
        // the kind "system" sets FLAG_SYSTEM.
        for (String line : Files.readAllLines(Paths.get("stubs/device-apps.txt"))) {
            String[] app = line.split("\t");
            if (!line.startsWith("#") && app.length == 4) {
                install(app[0], app[1], app[2], app[3].equals("system"));
            }
        }
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // The launch intent comes from the manifest's launcher activity for this app's own
        // package; if none resolves, launch fails at intent.getComponent().
        Activity activity = launch(packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Running the main looper's queued tasks, such as Handler posts made during setup, lets
        // their results reach the views before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The decor view's size comes from layout; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " (target/start-screen.png):");
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree; texts print depth-first in
        // child order, and empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
