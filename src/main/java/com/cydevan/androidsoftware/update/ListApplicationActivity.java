/*
 * Lists installed packages that lack the system flag and have a non-empty label. onCreate builds
 * packageNames once from getInstalledPackages and then attaches the adapter. The adapter and
 * onItemClick both index packageNames by row position. getView looks each package up again when
 * drawing its row and keeps it in the shared selectedPackage field. Unlike AppUpdaterActivity, it
 * sends SystemActivity no "listTitle" extra and shows the version name without a prefix.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists installed non-system apps that have a non-empty label. Tapping a row opens SystemActivity for
 * that package.
 */
public class ListApplicationActivity extends Activity implements AdapterView.OnItemClickListener {

    ImageButton backButton;

    ListView listView;

    TextView titleView;

    /**
     * Overwritten by getView for each row drawn; it holds only the most recent row's package.
     */
    PackageInfo selectedPackage;
    PackageManager packageManager;
    List<PackageInfo> installedPackages;
    /**
     * Filled once in onCreate, in the order the package manager returned; this is the row order
     * for both the adapter and clicks.
     */
    List<String> packageNames = new ArrayList<>();
    ArrayList<String> updatePackageNames;

    String currentYear;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_update_list);

        this.currentYear = new SimpleDateFormat("yyyy").format(new Date());

        // The subtitle view serves as this screen's title.
        titleView = findViewById(R.id.textSubView);
        titleView.setText("Application List");

        this.listView = findViewById(R.id.placelist);
        // Null when the launching intent carries no such extra.
        this.updatePackageNames = getIntent().getStringArrayListExtra("PkListUpdate");

        // Wired unconditionally here, whereas AppUpdaterActivity first checks AppConfig.
        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(new ListApplicationBackListener());

        this.packageManager = getPackageManager();
        this.installedPackages = this.packageManager.getInstalledPackages(0);
        // A package is kept only when its system bit is clear and its label is non-empty. For
        // example, flags with FLAG_SYSTEM set give a nonzero AND, so that package is skipped.
        for (PackageInfo packageInfo : this.installedPackages) {
            // Only apps without the system flag
            if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                CharSequence loadLabel = packageInfo.applicationInfo.loadLabel(this.packageManager);
                Log.e("pkgMgr", "" + loadLabel.length());
                if (loadLabel != null && loadLabel.toString().length() > 0) {
                    this.packageNames.add(packageInfo.packageName);
                    Log.e("pkgMgr", packageInfo.packageName);
                }
            }
        }
        // Attached after the loop, so getCount sees the full list on the first layout.
        this.listView.setAdapter(new ListApplicationAdapter(this));
        this.listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        Intent intent = new Intent(this, SystemActivity.class);
        // Position i indexes packageNames, matching the row the adapter drew at i.
        intent.putExtra("DetailAPK", this.packageNames.get(i));
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /**
     * Finishes with the slide-right pair, reversing the forward animation.
     */
    class ListApplicationBackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }

    /**
     * One row per packageNames entry. getItem and getItemId are placeholders, so rows are known
     * only by position.
     */
    public class ListApplicationAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        class ListApplicationViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public TextView packageView;
            public TextView versionView;

            ListApplicationViewHolder() {
            }

        }

        public ListApplicationAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return ListApplicationActivity.this.packageNames.size();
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
            ListApplicationViewHolder listApplicationViewHolder;
            // A null view means no recycled row is available, so a new row and holder are made.
            // Otherwise the holder comes back from the row's tag.
            if (view == null) {
                row = inflater.inflate(R.layout.list_update, null);
                listApplicationViewHolder = new ListApplicationViewHolder();
                listApplicationViewHolder.iconView = row.findViewById(R.id.imgIcon);
                listApplicationViewHolder.nameView = row.findViewById(R.id.txtName);
                listApplicationViewHolder.packageView = row.findViewById(R.id.txtPackage);
                listApplicationViewHolder.versionView = row.findViewById(R.id.txtVersion);
                row.setTag(listApplicationViewHolder);
            } else {
                row = view;
                listApplicationViewHolder =  (ListApplicationViewHolder) view.getTag();
            }
            try {
                selectedPackage = packageManager.getPackageInfo(packageNames.get(i), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // An app removed since the list was built shows its package name and no version.
                selectedPackage = null;
            }
            // Stays null when the lookup fails, which clears a recycled row's old icon.
            Drawable drawable = null;
            try {
                drawable = getPackageManager().getApplicationIcon(packageNames.get(i));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            listApplicationViewHolder.iconView.setImageDrawable(drawable);
            listApplicationViewHolder.nameView.setText(selectedPackage == null ? packageNames.get(i) : selectedPackage.applicationInfo.loadLabel(getPackageManager()).toString());
            listApplicationViewHolder.packageView.setText(packageNames.get(i));
            // The version shows without a prefix, e.g. "2.1" rather than "Version 2.1".
            listApplicationViewHolder.versionView.setText(selectedPackage == null ? "" : "" + selectedPackage.versionName);
            return row;
        }
    }

}
