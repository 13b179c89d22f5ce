/*
 * Detail screen for one installed app. onCreate reads the package name from the "DetailAPK" extra,
 * shows its icon, label, version name and package name, and starts a single UpdateChecker request.
 * The result arrives through one of the UpdateCallback methods. These set the two update labels
 * and switch the update card between an enabled green state and a disabled gray state. If the
 * package is not installed, the screen finishes before any details are shown or any check is made.
 */
package com.cydevan.androidsoftware.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevan.androidsoftware.update.updater.checker.UpdateCallback;
import com.cydevan.androidsoftware.update.updater.checker.UpdateChecker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemActivity extends Activity implements UpdateCallback {

    ImageView backButton, appIconView;
    TextView versionView, apkView, appNameView;
    TextView updateMainView, updateSubMainView;
    UpdateChecker updateChecker;
    PackageInfo packageInfo;
    PackageManager packageManager;
    /**
     * The package shown here, taken from the "DetailAPK" extra and used in both store links and
     * the update check.
     */
    String packageName;
    CardView idCard, updateCard;
    String copyrightYear;
    /**
     * Compared with the incoming request code in onActivityResult.
     */
    private int requestCode = 1;

    class IdCardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // A market link needs an installed store app; when none handles it, startActivity
                // throws ActivityNotFoundException and the https store page opens in its place.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    class UpdateCardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Uses the same link and fallback as the id card, but only works once an update
                // callback has enabled this card.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    @Override
    public void onUpdateFound(String storeVersion, String packageName) {
        updateMainView.setText("Click to Update");
        // Both update outcomes give the same state: red labels with the store version, and the
        // card enabled on green so a tap opens the store.
        updateSubMainView.setText("Version Update: " + storeVersion);
        updateCard.setEnabled(true);
        updateMainView.setTextColor(Color.RED);
        updateSubMainView.setTextColor(Color.RED);
        // getColor(int, Theme) exists from API 23 (M), and older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.green, getTheme()));
        } else {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.green));
        }
    }

    @Override
    public void onUpdateAvailable(String storeVersion, String packageName) {
        updateMainView.setText("Click to Update");
        updateSubMainView.setText("Version Update: " + storeVersion);
        updateCard.setEnabled(true);
        updateMainView.setTextColor(Color.RED);
        updateSubMainView.setTextColor(Color.RED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.green, getTheme()));
        } else {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.green));
        }
    }

    @Override
    public void onUpToDate(String storeVersion, String packageName) {
        updateMainView.setText("No Update");
        // The app is current, so the card is disabled and gray while still showing the store
        // version.
        updateSubMainView.setText("Last Version: " + storeVersion);
        updateCard.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        } else {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onStoreError() {
        updateMainView.setText("No Update");
        // Each failure outcome shares the gray disabled state and differs only in the sub-label
        // text.
        updateSubMainView.setText("Store Error");
        updateCard.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        } else {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onCheckError() {
        updateMainView.setText("No Update");
        updateSubMainView.setText("Error");
        updateCard.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        } else {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onNetworkError() {
        updateMainView.setText("No Update");
        updateSubMainView.setText("Network Error");
        updateCard.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        } else {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onAppUnpublished() {
        updateMainView.setText("No Update");
        updateSubMainView.setText("App unpublished");
        updateCard.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        } else {
            updateCard.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled: OK closes this screen, CANCELED is only logged, and any
        // other result does nothing.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                Log.i("App", "OK");
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("App", "CANCEL");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system);

        appIconView = findViewById(R.id.app_icon);
        appNameView = findViewById(R.id.app_name);
        versionView = findViewById(R.id.app_version);
        apkView = findViewById(R.id.app_apk);
        updateMainView = findViewById(R.id.updateMain);
        updateSubMainView = findViewById(R.id.updateSubMain);

        idCard = findViewById(R.id.id_card);
        idCard.setEnabled(false);
        updateCard = findViewById(R.id.update_card);
        // Enabled only when the check reports an update.
        updateCard.setEnabled(false);
        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(new BackClickListener());
        copyrightYear = new SimpleDateFormat("yyyy").format(new Date());

        packageName = getIntent().getStringExtra("DetailAPK");
        packageManager = getPackageManager();
        try {
            // Flag 0 asks for basic info; versionName and applicationInfo below both come from it.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An app that is not installed has nothing to show or check.
            finish();
            // Returning stops onCreate here, since packageInfo is needed by every step that
            // follows.
            return;
        }
        Drawable icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the icon lookup failed, the null drawable leaves the image view empty.
        appIconView.setImageDrawable(icon);
        appNameView.setText(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
        versionView.setText(packageInfo.versionName);
        apkView.setText(packageName);

        idCard.setOnClickListener(new IdCardClickListener());
        updateCard.setOnClickListener(new UpdateCardClickListener());

        updateChecker = new UpdateChecker(this, this);
        updateChecker.setMode(2);
        // The installed version name and the package name are the only inputs, and the outcome
        // arrives later through one of the callback methods above.
        updateChecker.checkForUpdate(packageInfo.versionName, packageName);

    }
}
