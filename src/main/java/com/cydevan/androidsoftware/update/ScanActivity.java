/*
 * The scan thread, the checker callbacks and two animations share this activity's fields. The
 * thread writes currentPackage and scannedCount, and each callback reads them to update the app
 * name, icon and linear progress bar; the thread itself sets the circular bar on the UI thread.
 * totalAppCount is counted in onCreate before anything starts, is the divisor for both bars, and
 * sizes the rotation. Two icon views trade places through a pair of animations that restart each
 * other while animating is true.
 */
package com.cydevan.androidsoftware.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.skyfishjy.library.RippleBackground;
import com.cydevan.androidsoftware.update.updater.checker.UpdateCallback;
import com.cydevan.androidsoftware.update.updater.checker.UpdateChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Steps through user-installed apps, asking UpdateChecker about each one, and collects the
 * packages reported as having an update. The screen ends when the rudder rotation ends, and the
 * list then goes to ListUpdateActivity.
 */
public class ScanActivity extends Activity implements UpdateCallback {
    ImageView backButton, appIcon, firstIcon, secondIcon;
    TextView updateCountView, stopButton, packageNameView;
    /**
     * Each of these animations restarts the other through the listeners set in
     * startIconAnimations.
     */
    Animation bottomUpAnimation, topDownAnimation;
    private boolean animating = true;
    private RoundCornerProgressBar progressBar;
    private CircleProgressBar circleProgressBar;
    RippleBackground rippleBackground;
    String copyrightYear;
    PackageManager packageManager;
    PackageInfo packageInfo;
    List<PackageInfo> installedPackages;
    private ImageView rudderImage;
    /**
     * Used only at the end of the scan to drop repeated names from pendingUpdates; a HashSet gives
     * no fixed iteration order, so the list sent on is not in scan order.
     */
    HashSet<String> seenPackages = new HashSet<>();
    /**
     * checkedCount counts non-update results, updateCount the update results, and scannedCount the
     * checks started by the thread; scannedCount is the numerator of both progress bars.
     */
    int checkedCount = 0, updateCount = 0, scannedCount = 0;
    boolean active = true;
    /**
     * totalAppCount is the number of non-system packages counted in onCreate; scanDelayMillis is
     * the pause between checks and also sets the length of one rotation.
     */
    int totalAppCount = 0, scanDelayMillis = 2000;
    Thread scanThread;
    List<String> pendingUpdates = new ArrayList<>();
    /**
     * The package the thread most recently handed to the checker; every callback acts on this
     * field, not on its packageName argument.
     */
    String currentPackage;
    private AdView adView;

    private void startRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // One turn lasts two check intervals (4000 ms), and a repeat count of n gives n + 1 turns.
        // With 10 apps, 10 / 2 = 5 repeats gives 6 turns, or 24000 ms, against 10 × 2000 = 20000
        // ms of sleeps in the thread. With 11 apps it is still 24000 ms against 22000 ms. Because
        // the rotation end closes the scan, this sizing decides how many results are collected.
        rotateAnimation.setDuration(scanDelayMillis * 2);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(totalAppCount / 2);

        rotateAnimation.setAnimationListener(new ScanCompleteListener());
        rudderImage.startAnimation(rotateAnimation);
    }

    class ScanCompleteListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Passing the names through seenPackages removes duplicates, and pendingUpdates is
            // then refilled from the set.
            seenPackages.addAll(pendingUpdates);
            pendingUpdates.clear();
            pendingUpdates.addAll(seenPackages);
            Intent intent = new Intent(ScanActivity.this, ListUpdateActivity.class);
            // The cast holds because pendingUpdates is created as an ArrayList and is only cleared
            // and refilled here.
            intent.putStringArrayListExtra("PkListUpdate", (ArrayList<String>) pendingUpdates);
            startActivity(intent);
            // Finishing removes the scan from the back stack, so Back from the list screen does
            // not return here.
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    public void onUpdateFound(String storeVersion, String packageName) {
        // Both update outcomes are handled alike: the package is queued for the list, the counter
        // label is refreshed, and the app is shown.
        pendingUpdates.add(currentPackage);
        updateCount++;
        updateCountView.setText("Update Wait : " + updateCount);
        showPackageInfo(currentPackage);
        showAppIcon(currentPackage);
    }

    @Override
    public void onUpdateAvailable(String storeVersion, String packageName) {
        pendingUpdates.add(currentPackage);
        updateCount++;
        updateCountView.setText("Update Wait : " + updateCount);
        showPackageInfo(currentPackage);
        showAppIcon(currentPackage);
    }

    @Override
    public void onUpToDate(String storeVersion, String packageName) {
        // Up to date and every error outcome only advance checkedCount and refresh the display;
        // the package is not queued.
        checkedCount++;
        showPackageInfo(currentPackage);
        showAppIcon(currentPackage);
    }

    @Override
    public void onStoreError() {
        checkedCount++;
        showPackageInfo(currentPackage);
        showAppIcon(currentPackage);
    }

    @Override
    public void onCheckError() {
        checkedCount++;
        showPackageInfo(currentPackage);
        showAppIcon(currentPackage);
    }

    @Override
    public void onNetworkError() {
        checkedCount++;
        showPackageInfo(currentPackage);
        showAppIcon(currentPackage);
    }

    @Override
    public void onAppUnpublished() {
        checkedCount++;
        showPackageInfo(currentPackage);
        showAppIcon(currentPackage);
    }

    public void startIconAnimations() {
        // The listeners are attached after the first start but in the same UI-thread pass, before
        // the first frame is drawn, so the first start callback still reaches them.
        firstIcon.startAnimation(bottomUpAnimation);
        topDownAnimation.setAnimationListener(new BottomUpAnimationListener());
        bottomUpAnimation.setAnimationListener(new TopDownAnimationListener());
    }

    public void showPackageInfo(String pack) {
        try {
            // Flag 0 requests only basic package info, which is enough for the label.
            packageInfo = packageManager.getPackageInfo(pack, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An app removed during the scan shows its package name.
            packageInfo = null;
        }
        packageNameView.setText(packageInfo == null ? pack : packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
        // Integer percent of checks started; for example, 3 of 8 apps gives 300 / 8 = 37.
        progressBar.setProgress(scannedCount * 100 / totalAppCount);
    }

    public void showAppIcon(String pack) {
        Drawable icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(pack);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the lookup failed the drawable stays null, which clears the image view.
        appIcon.setImageDrawable(icon);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Slides out to the right, matching the Stop and Back buttons.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    class StopClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }

    class BottomUpAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // This listener is attached to topDownAnimation, which plays on secondIcon, so
            // secondIcon is shown and firstIcon hidden at each start.
            secondIcon.setVisibility(View.VISIBLE);
            firstIcon.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // When topDownAnimation ends, firstIcon takes over, so while animating is true the two
            // icons alternate for the life of the screen.
            if (animating)
                firstIcon.startAnimation(bottomUpAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    class TopDownAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // This listener is attached to bottomUpAnimation, which plays on firstIcon, so
            // firstIcon is shown and secondIcon hidden at each start.
            firstIcon.setVisibility(View.VISIBLE);
            secondIcon.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animating)
                secondIcon.startAnimation(topDownAnimation);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);
        copyrightYear = new SimpleDateFormat("yyyy").format(new Date());

        appIcon = findViewById(R.id.icon_app);

        firstIcon = findViewById(R.id.iv1);
        secondIcon = findViewById(R.id.iv2);
        bottomUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bot_up);
        topDownAnimation = AnimationUtils.loadAnimation(this, R.anim.top_down);

        progressBar = findViewById(R.id.progress_bar_scan);
        rippleBackground = findViewById(R.id.content);
        rippleBackground.startRippleAnimation();

        rudderImage = findViewById(R.id.im_rudder);
        circleProgressBar = findViewById(R.id.solid_progress);

        packageNameView = findViewById(R.id.namePk);
        updateCountView = findViewById(R.id.numUpdate);
        stopButton = findViewById(R.id.btn_stop);
        stopButton.setOnClickListener(new StopClickListener());
        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(new BackClickListener());

        // One checker serves the whole scan, and its results come back to this activity through
        // the UpdateCallback methods.
        final UpdateChecker updateChecker = new UpdateChecker(this, this);

        packageManager = getPackageManager();
        // The thread iterates this same list, so the count and the scan see the same set of
        // packages.
        installedPackages = packageManager.getInstalledPackages(0);

        for (PackageInfo packageInfo : installedPackages) {
            // A clear FLAG_SYSTEM bit marks a user-installed app. The thread repeats this test and
            // also skips empty labels, so it can visit fewer apps than are counted here.
            if (packageInfo != null && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                totalAppCount++;
                Log.e("pkgMgr", "" + totalAppCount);
            }
        }

        // Both animations start only after counting, because the rotation length is derived from
        // totalAppCount.
        startRotateAnimation();
        startIconAnimations();

        // Checks every user-installed app for an update, one after another
        scanThread = new Thread() {
            @Override
            public void run() {
                try {
                    for (PackageInfo packageInfo : installedPackages) {
                        if (packageInfo != null && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                            CharSequence appName = packageInfo.applicationInfo.loadLabel(packageManager);
                            Log.e("pkgMgr", appName.length() + "");
                            // Packages with an empty label are skipped with no check and no pause.
                            if (appName != null && appName.toString().length() > 0) {
                                currentPackage = packageInfo.packageName;
                                updateChecker.setMode(2);
                                updateChecker.checkForUpdate(packageInfo.versionName, packageInfo.packageName);
                                scannedCount++;
                                // Same integer percent as the bar, counting apps whose check has
                                // been started, set on the UI thread.
                                final int progress = scannedCount * 100 / totalAppCount;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        circleProgressBar.setProgress(progress);
                                    }
                                });
                                // This sleep paces checks at one per scanDelayMillis; an interrupt
                                // from onDestroy during it throws InterruptedException, which ends
                                // the whole loop.
                                Thread.sleep(scanDelayMillis);
                                Log.e("pkgMgr", packageInfo.packageName);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        };
        scanThread.start();

        // The banner is set up the same way as on the home screen, with load errors shown as a
        // toast.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Toast.makeText(ScanActivity.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        adView.loadAd();

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Stop, Back or the end of the scan closes the screen: the apps left are not checked.
        scanThread.interrupt();

        super.onDestroy();
    }
}
