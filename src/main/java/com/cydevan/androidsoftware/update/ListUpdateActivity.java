/*
 * Shows the package names handed in through the "PkListUpdate" intent extra, one row per name.
 * Tapping a row opens SystemActivity with that name and the title "Update List". No package scan
 * happens here: the adapter reads updatePackageNames directly and looks each name up with the
 * package manager only when its row is drawn. The launching intent is expected to carry the extra,
 * because getCount and onItemClick read the list directly.
 */
package com.cydevan.androidsoftware.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

/**
 * Shows the package names passed in as "PkListUpdate", in the given order, with no filtering.
 * Tapping a row opens SystemActivity for that package.
 */
public class ListUpdateActivity extends Activity implements AdapterView.OnItemClickListener {
    ImageButton backButton;

    PackageInfo selectedPackage;
    PackageManager packageManager;
    /**
     * title is sent to SystemActivity as "listTitle" and matches the text set on titleView.
     */
    String currentYear, title;
    /**
     * Names exactly as the caller sent them; a duplicate name or one that is not installed still
     * gets its own row.
     */
    ArrayList<String> updatePackageNames;
    ListView listView;
    TextView titleView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_update_list);

        this.currentYear = new SimpleDateFormat("yyyy").format(new Date());
        this.titleView = findViewById(R.id.textSubView);
        this.titleView.setText("Update List");

        this.title = "Update List";
        this.listView = findViewById(R.id.placelist);
        // Read once; the caller's order becomes the row order.
        this.updatePackageNames = getIntent().getStringArrayListExtra("PkListUpdate");

        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(new ListUpdateBackListener());

        // Kept for getView, which looks up each row's package when the row is drawn.
        this.packageManager = getPackageManager();

        this.listView.setAdapter(new ListUpdateAdapter(this));
        this.listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        Intent intent = new Intent(this, SystemActivity.class);
        // Position i indexes the caller's list, the same list the adapter draws.
        intent.putExtra("DetailAPK", this.updatePackageNames.get(i));
        intent.putExtra("listTitle", this.title);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /**
     * Finishes with the slide-right pair, reversing the forward animation.
     */
    class ListUpdateBackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }

    /**
     * getCount follows updatePackageNames. getItem and getItemId are placeholders, so rows are
     * known by position.
     */
    public class ListUpdateAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        class ListUpdateViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public TextView packageView;
            public TextView versionView;

            ListUpdateViewHolder() {
            }
        }

        public ListUpdateAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return ListUpdateActivity.this.updatePackageNames.size();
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
            ListUpdateViewHolder listUpdateViewHolder;
            // With no recycled row, a new row and holder are made; otherwise the holder is read
            // back from the tag.
            if (view == null) {
                row = this.inflater.inflate(R.layout.list_update, null);
                listUpdateViewHolder = new ListUpdateViewHolder();
                listUpdateViewHolder.iconView = row.findViewById(R.id.imgIcon);
                listUpdateViewHolder.nameView = row.findViewById(R.id.txtName);
                listUpdateViewHolder.packageView = row.findViewById(R.id.txtPackage);
                listUpdateViewHolder.versionView = row.findViewById(R.id.txtVersion);
                row.setTag(listUpdateViewHolder);
            } else {
                row = view;
                listUpdateViewHolder = (ListUpdateViewHolder) view.getTag();
            }
            try {
                // Written to the activity's field, so that field keeps only the most recently
                // drawn row's package.
                ListUpdateActivity.this.selectedPackage = packageManager.getPackageInfo(updatePackageNames.get(i), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A package that is not installed shows its name and no version.
                ListUpdateActivity.this.selectedPackage = null;
            }
            Drawable drawable = null;
            try {
                // For a name that is not installed this throws, so drawable stays null and the
                // row's previous icon is cleared.
                drawable = getPackageManager().getApplicationIcon(updatePackageNames.get(i));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            listUpdateViewHolder.iconView.setImageDrawable(drawable);
            listUpdateViewHolder.nameView.setText(selectedPackage == null ? updatePackageNames.get(i) : ListUpdateActivity.this.selectedPackage.applicationInfo.loadLabel(getPackageManager()).toString());
            listUpdateViewHolder.packageView.setText(updatePackageNames.get(i));
            // E.g. versionName "3.0" shows as "Version 3.0", and a missing package shows an empty
            // version.
            listUpdateViewHolder.versionView.setText(selectedPackage == null ? "" : "Version " + selectedPackage.versionName);
            return row;
        }
    }

}
