/*
 * Builds a list of installed packages that lack the system flag and have a non-empty label, and
 * shows a banner ad in the banner container. onCreate inflates the layout, wires the back button
 * when enabled, and calls loadPackages to fill packageNames and attach the adapter. It then
 * creates and loads the ad. The adapter and onItemClick both index packageNames by row position,
 * so row i always maps to the same package name. getView looks each row's package up again when
 * drawing it and stores the result in the shared currentPackage field.
 */
package com.cydevan.androidsoftware.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists installed non-system apps under a banner ad. Tapping a row opens SystemActivity for that
 * package.
 */
public class AppUpdaterActivity extends Activity implements AdapterView.OnItemClickListener {

    public static boolean showBackButton = false;
    ImageView backButton;
    ListView listView;
    /**
     * Set in loadPackages and sent to SystemActivity as the "listTitle" extra.
     */
    String listTitle;
    TextView subTitleView;
    List<PackageInfo> installedPackages;
    /**
     * Overwritten by getView for every row it draws, so it only holds the package of the most
     * recently drawn row.
     */
    PackageInfo currentPackage;
    PackageManager packageManager;
    /**
     * Names in the order getInstalledPackages returned them; both the adapter's row positions and
     * onItemClick index this list.
     */
    List<String> packageNames = new ArrayList<>();
    List<String> pendingPackages = new ArrayList<>();

    private AdView adView;

    /**
     * Clears and refills packageNames, then attaches a new adapter, so calling it again rebuilds
     * the list from scratch. It looks up views with findViewById, so setContentView must have run
     * first.
     */
    public void loadPackages() {
        this.packageNames.clear();
        pendingPackages.clear();
        listTitle = "Application List";
        subTitleView = findViewById(R.id.textSubView);
        listView = findViewById(R.id.placelist);
        packageManager = getPackageManager();
        installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : this.installedPackages) {
            // Only apps without the system flag
            if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                CharSequence loadLabel = packageInfo.applicationInfo.loadLabel(packageManager);
                Log.e("pkgMgr", "" + loadLabel.length());
                // A package whose label loads as empty gets no row; e.g. three user apps labelled
                // "Maps", "" and "Notes" give two rows.
                if (loadLabel != null && loadLabel.toString().length() > 0) {
                    this.packageNames.add(packageInfo.packageName);
                    Log.e("pkgMgr", packageInfo.packageName);
                }
            }
        }
        // The adapter reads packageNames when the list lays out, so the list is filled before the
        // adapter is attached.
        this.listView.setAdapter(new AppUpdaterAdapter(this));
        this.listView.setOnItemClickListener(this);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_list);

        // The back button gets a listener only when AppConfig enables it; otherwise backButton
        // stays null.
        if (AppConfig.backButtonEnabled) {
            backButton = findViewById(R.id.ib_back);
            backButton.setOnClickListener(new AppUpdaterBackListener());
        }

        // Placed after setContentView because loadPackages looks up the list and subtitle views.
        loadPackages();

        // The placement id comes from the fb_banner string resource, and the banner is 50 dp high.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed ad load shows the library's error message in a long toast; the app list
                // is unaffected.
                Toast.makeText(AppUpdaterActivity.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        LinearLayout adContainer = findViewById(R.id.banner_container);
        // The ad view is added to the container before loading, so the banner appears there once
        // it arrives.
        adContainer.addView(adView);
        adView.loadAd();

    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity itself is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Position i indexes packageNames, the same list the adapter draws, so the opened package
        // matches the tapped row.
        Intent intent = new Intent(this, SystemActivity.class);
        intent.putExtra("DetailAPK", this.packageNames.get(i));
        intent.putExtra("listTitle", this.listTitle);
        startActivity(intent);
        // The slide-left pair marks forward navigation; the back listener uses the matching
        // slide-right pair.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /**
     * Draws one row per packageNames entry. getItem and getItemId return placeholders, so rows are
     * identified only by position.
     */
    public class AppUpdaterAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        class AppUpdaterViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView packageView;
            TextView versionView;

            AppUpdaterViewHolder() {
            }
        }

        public AppUpdaterAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return AppUpdaterActivity.this.packageNames.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row;
            AppUpdaterViewHolder appUpdaterViewHolder;
            // A null view means there is no recycled row, so a new row and holder are made.
            // Otherwise the holder is read back from the tag, and findViewById runs only once per
            // inflated row.
            if (view == null) {
                row = inflater.inflate(R.layout.list_update, null);
                appUpdaterViewHolder = new AppUpdaterViewHolder();
                appUpdaterViewHolder.iconView = row.findViewById(R.id.imgIcon);
                appUpdaterViewHolder.nameView = row.findViewById(R.id.txtName);
                appUpdaterViewHolder.packageView = row.findViewById(R.id.txtPackage);
                appUpdaterViewHolder.versionView = row.findViewById(R.id.txtVersion);
                // The holder is stored on the row's tag so the else branch can cast it back when
                // the row is recycled.
                row.setTag(appUpdaterViewHolder);
            } else {
                row = view;
                appUpdaterViewHolder =  (AppUpdaterViewHolder) view.getTag();
            }
            try {
                currentPackage = packageManager.getPackageInfo(packageNames.get(i), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // An app removed since the list was built shows its package name and no version.
                currentPackage = null;
            }
            // Stays null when the icon lookup fails, which clears a recycled row's old icon
            // instead of showing the previous app's.
            Drawable drawable = null;
            try {
                drawable = getPackageManager().getApplicationIcon(packageNames.get(i));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            appUpdaterViewHolder.iconView.setImageDrawable(drawable);
            // Falls back to the package name when the lookup failed, so a removed app shows its
            // package name in both text views.
            appUpdaterViewHolder.nameView.setText(currentPackage == null ? packageNames.get(i) : currentPackage.applicationInfo.loadLabel(getPackageManager()).toString());
            appUpdaterViewHolder.packageView.setText(packageNames.get(i));
            appUpdaterViewHolder.versionView.setText(currentPackage == null ? "" : "Version " + currentPackage.versionName);
            return row;
        }
    }

    /**
     * Finishes with the slide-right pair, reversing the forward animation.
     */
    class AppUpdaterBackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }

}
