/*
 * Lists installed packages, keeping each one unless it is non-system and has a non-empty label,
 * and opens a detail screen for the tapped row. loadSystemApps fills packageNames and attaches an
 * AppAdapter that reads that same list. onItemClick then indexes it by the tapped position, so one
 * list drives both what is drawn and what is opened. Each row queries PackageManager again for its
 * label, version and icon when it is drawn. onCreate adds a Facebook banner ad below the list, and
 * onDestroy releases it.
 */
package com.cydevan.androidsoftware.update;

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
 * Shows every installed application's package name except non-system packages that have a
 * non-empty label. Tapping a row opens SystemActivity for that package.
 */
public class SystemAppActivity extends Activity implements AdapterView.OnItemClickListener {
    TextView subtitleView;
    ListView appList;
    String listTitle;
    /**
     * getView overwrites this for every row it draws, so it only holds the package of the most
     * recently drawn row.
     */
    PackageInfo selectedPackage;
    ImageView backButton;
    private AdView bannerAd;
    List<PackageInfo> installedPackages;
    /**
     * Package names in display order; the adapter's count, its rows and onItemClick all read this
     * list by position.
     */
    List<String> packageNames = new ArrayList<String>();
    List<ApplicationInfo> installedApplications;
    PackageManager packageManager;
    /**
     * Non-system packages with a non-empty label. loadSystemApps gathers them only so it can
     * remove them from packageNames.
     */
    List<String> userPackageNames = new ArrayList<String>();

    public static boolean listLoaded = false;

    /**
     * Rebuilds packageNames and attaches a new adapter. Example: applications A (system), B
     * (non-system, label "Notes") and C (non-system, empty label) give packageNames [A, B, C] and
     * userPackageNames [B], which leaves [A, C] on screen.
     */
    public void loadSystemApps() {
        // Clearing both lists first keeps a repeated call from appending duplicate rows.
        packageNames.clear();
        userPackageNames.clear();
        listTitle = "System List";
        subtitleView = findViewById(R.id.textSubView);
        appList = findViewById(R.id.placelist);
        packageManager = this.getPackageManager();
        // Every installed application starts in the list; the filtering below only removes
        // entries.
        installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        installedPackages = packageManager.getInstalledPackages(0);

        for (ApplicationInfo app : installedApplications) {
            packageNames.add(app.packageName);
        }
        // Collect labelled non-system packages so that only system apps remain in the list
        for (PackageInfo pInfo : installedPackages) {
            if (pInfo != null) {
                if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    CharSequence appName = pInfo.applicationInfo.loadLabel(packageManager);
                    Log.e("pkgMgr", appName.length() + "");
                    // Only a non-empty label marks a package for removal, so unlabelled non-system
                    // packages stay listed.
                    if (appName != null && appName.toString().length() > 0) {
                        userPackageNames.add(pInfo.packageName);
                        Log.e("pkgMgr", pInfo.packageName);
                    }

                }
            }
        }
        // List.remove(Object) drops the first equal entry, once for each collected name.
        for (int i = 0; i < userPackageNames.size(); i++) {
            packageNames.remove(userPackageNames.get(i));
        }
        Log.e("pkgSize", packageNames.size() + "");
        // The adapter is created after filtering, so its getCount sees the final list size.
        appList.setAdapter(new AppAdapter(this));
        appList.setOnItemClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_list);
        // The back button is looked up and wired only when the flag is on; otherwise backButton
        // stays null.
        if (AppConfig.backButtonEnabled){
            backButton = findViewById(R.id.ib_back);
            backButton.setOnClickListener(new BackClickListener());
        }
        loadSystemApps();
        // Instantiate an AdView view
        bannerAd = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(bannerAd);

        // Set an ad listener to the AdView so you can detect when an ad has finished loading or failed to load
        AdListener adListener = new AdListener() {
            // Shows the ad error text in a long toast; the other banner callbacks do nothing.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Toast.makeText(
                        SystemAppActivity.this,
                        "Error: " + adError.getErrorMessage(),
                        Toast.LENGTH_LONG).show();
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
        };
        bannerAd.setAdListener(adListener);

        // Request an ad
        bannerAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The banner is released before the base class teardown runs.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finishes this screen with the right-hand slide, the reverse of the left-hand slide
            // used when opening a detail screen.
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens SystemActivity with the tapped package under "DetailAPK" and the screen title
        // under "listTitle".
        Intent detailIntent = new Intent(SystemAppActivity.this, SystemActivity.class);
        // position indexes the same packageNames list the adapter draws, so both must stay in sync.
        detailIntent.putExtra("DetailAPK", packageNames.get(position));
        detailIntent.putExtra("listTitle", listTitle);
        startActivity(detailIntent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }


    public class AppAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AppAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return packageNames.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            TextView nameView;
            TextView packageView;
            TextView versionView;
            ImageView icon;
        }

        /**
         * Fills a row for the package at position, reusing a recycled row through its ViewHolder
         * tag and running fresh PackageManager lookups.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when nothing is recycled. The holder caches the child views
            // so later reuse skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_update, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.imgIcon);
                holder.nameView = convertView.findViewById(R.id.txtName);
                holder.packageView = convertView.findViewById(R.id.txtPackage);
                holder.versionView = convertView.findViewById(R.id.txtVersion);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // selectedPackage is a shared field. If this lookup fails, it is set to null and the
            // row shows the package name and no version.
            try {
                selectedPackage = packageManager.getPackageInfo(packageNames.get(position), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                selectedPackage = null;
            }
            Drawable appIcon = null;
            try {
                // If the icon lookup fails, appIcon stays null, and setImageDrawable(null) clears
                // any icon left from the row's previous use.
                appIcon = getPackageManager().getApplicationIcon(packageNames.get(position));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            holder.icon.setImageDrawable(appIcon);
            // Uses the application label when the package lookup succeeded, and the package name
            // otherwise.
            holder.nameView.setText(selectedPackage == null ? packageNames.get(position) : selectedPackage.applicationInfo.loadLabel(getPackageManager()).toString());
            holder.packageView.setText(packageNames.get(position));
            holder.versionView.setText(selectedPackage == null ? "" : "Version " + selectedPackage.versionName);

            return convertView;
        }

    }
}
