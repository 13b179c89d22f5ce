/*
 * Lists the installed packages left after subtracting a user set. The user set is every package
 * without the system flag and with a non-empty label. onCreate collects all package names from
 * getInstalledApplications, builds the user set from getInstalledPackages, and removes each user
 * name from the full list. The remaining systemPackageNames list drives both the adapter and
 * onItemClick by row position, and getView looks each package up again, storing it in the shared
 * selectedPackage field.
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

public class ListSystemActivity extends Activity implements AdapterView.OnItemClickListener {

    ImageButton backButton;

    ListView listView;

    TextView titleView;

    PackageInfo selectedPackage;
    PackageManager packageManager;
    List<PackageInfo> installedPackages;
    /**
     * Source of every package name, before the user apps are taken out.
     */
    List<ApplicationInfo> installedApplications;
    /**
     * Starts as all installed package names and, after the removal loop in onCreate, holds only
     * the rest; its order is the row order.
     */
    List<String> systemPackageNames = new ArrayList<>();
    /**
     * Packages without the system flag and with a non-empty label; used only to subtract from
     * systemPackageNames.
     */
    List<String> userPackageNames = new ArrayList<>();
    ArrayList<String> updatePackageNames;

    String currentYear;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_update_list);

        this.currentYear = new SimpleDateFormat("yyyy").format(new Date());

        titleView = findViewById(R.id.textSubView);
        titleView.setText("System List");

        this.listView = findViewById(R.id.placelist);
        this.updatePackageNames = getIntent().getStringArrayListExtra("PkListUpdate");
        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(new ListSystemBackListener());

        this.packageManager = getPackageManager();
        // GET_META_DATA also loads each app's meta-data bundle, though only packageName is read
        // here.
        this.installedApplications = this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        this.installedPackages = this.packageManager.getInstalledPackages(0);
        // Copies every package name, system or not, as the starting set.
        for (ApplicationInfo applicationInfo : this.installedApplications) {
            this.systemPackageNames.add(applicationInfo.packageName);
        }
        for (PackageInfo packageInfo : this.installedPackages) {
            // Only apps without the system flag
            if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                CharSequence loadLabel = packageInfo.applicationInfo.loadLabel(this.packageManager);
                Log.e("pkgMgr", "" + loadLabel.length());
                // A non-system package with an empty label is not added here, so it stays in the
                // system list.
                if (loadLabel != null && loadLabel.toString().length() > 0) {
                    this.userPackageNames.add(packageInfo.packageName);
                    Log.e("pkgMgr", packageInfo.packageName);
                }
            }
        }
        // Removing the user apps from all apps leaves the system apps
        for (int i = 0; i < this.userPackageNames.size(); i++) {
            // remove(Object) drops the first equal name; e.g. all = [a, b, c] and user = [b]
            // leaves [a, c]. A user name absent from the full list changes nothing.
            this.systemPackageNames.remove(this.userPackageNames.get(i));
        }
        Log.e("pkgSize", "" + this.systemPackageNames.size());
        // Set after the subtraction, so the adapter counts only the remaining names.
        this.listView.setAdapter(new ListSystemAdapter(this));
        this.listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        Intent intent = new Intent(this, SystemActivity.class);
        // System rows open SystemActivity, like every other list. The package name goes as
        // "DetailAPK".
        intent.putExtra("DetailAPK", this.systemPackageNames.get(i));
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /**
     * Finishes with the slide-right pair, reversing the forward animation.
     */
    class ListSystemBackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }

    public class ListSystemAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        class ListSystemViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public TextView packageView;
            public TextView versionView;

            ListSystemViewHolder() {
            }

        }

        public ListSystemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count is the size of the list left after subtraction.
            return ListSystemActivity.this.systemPackageNames.size();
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
            ListSystemViewHolder listSystemViewHolder;
            // With no recycled row, a new row and holder are made; otherwise the holder is read
            // back from the tag.
            if (view == null) {
                row = inflater.inflate(R.layout.list_update, null);
                listSystemViewHolder = new ListSystemViewHolder();
                listSystemViewHolder.iconView = row.findViewById(R.id.imgIcon);
                listSystemViewHolder.nameView = row.findViewById(R.id.txtName);
                listSystemViewHolder.packageView = row.findViewById(R.id.txtPackage);
                listSystemViewHolder.versionView = row.findViewById(R.id.txtVersion);
                row.setTag(listSystemViewHolder);
            } else {
                row = view;
                listSystemViewHolder = (ListSystemViewHolder)  view.getTag();
            }
            try {
                selectedPackage = ListSystemActivity.this.packageManager.getPackageInfo(systemPackageNames.get(i), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A package removed since the list was built shows its name and no version.
                selectedPackage = null;
            }
            // Stays null when the icon lookup fails, which clears a recycled row's old icon.
            Drawable drawable = null;
            try {
                drawable = getPackageManager().getApplicationIcon(systemPackageNames.get(i));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            listSystemViewHolder.iconView.setImageDrawable(drawable);
            listSystemViewHolder.nameView.setText(selectedPackage == null ? systemPackageNames.get(i) : selectedPackage.applicationInfo.loadLabel(getPackageManager()).toString());
            listSystemViewHolder.packageView.setText(systemPackageNames.get(i));
            // The version shows without a prefix, e.g. "2.1".
            listSystemViewHolder.versionView.setText(selectedPackage == null ? "" : "" + selectedPackage.versionName);
            return row;
        }
    }

}
