/*
 * Builds a two-column list of device facts and shows it with a back button, a Facebook banner and
 * an interstitial ad. onCreate calls collectDeviceInfo, which appends entries to the parallel
 * lists fieldNames and fieldValues from Build constants, DeviceUtils and DeviceState. onCreate
 * then attaches a DetailsAdapter that reads both lists by the same position. formatMemory and
 * deviceTypeName turn raw readings into display text for that collection step. The back button
 * finishes the screen and then requests an interstitial, which this activity, as its listener,
 * shows from onAdLoaded.
 */
package com.cydevan.androidsoftware.update;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cydevan.androidsoftware.update.util.DeviceState;
import com.cydevan.androidsoftware.update.util.DeviceUtils;
import com.cydevan.androidsoftware.update.util.SizeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemDetailsActivity extends Activity implements InterstitialAdListener {
    /**
     * Row values. Index i pairs with index i of fieldNames, so every add here must be matched by
     * exactly one add to fieldNames.
     */
    List<String> fieldValues = new ArrayList<>();
    /**
     * Row labels; the size of this list is the adapter's row count.
     */
    List<String> fieldNames = new ArrayList<>();
    String copyrightYear;
    ImageView backButton;
    ListView detailList;
    private Context hostContext;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;


    /**
     * Formats total memory, preferring whole or half gigabytes. Example: 4096 MB gives "4" plus
     * the unit_gb string, and 1536 MB gives "1.5", whose decimal mark follows the default locale
     * because String.format gets no Locale. 1500 MB and 512 MB fall through to SizeFormatter on
     * the raw value.
     */
    private String formatMemory(long memory) {
        int megabytes = DeviceUtils.toMegabytes(memory);
        // A non-positive megabyte count returns the fixed fallback string instead of a size.
        if (megabytes <= 0) {
            return "1.2";
        } else if ((megabytes % 1024) == 0) {
            int gigabytes = megabytes / 1024;
            return String.format("%d %s", gigabytes, getString(R.string.unit_gb));
        } else if ((megabytes >= 1024) && ((megabytes % 512) == 0)) {
            float gbs = ((float) megabytes) / 1024.0f;
            return String.format("%.1f %s", gbs, getString(R.string.unit_gb));
        } else {
            return SizeFormatter.formatSize(this, memory);
        }
    }

    /**
     * Maps the numeric code from DeviceUtils.getDeviceType to a localized string resource for
     * codes 1 to 11 and to fixed text for 12 and 13. Any other code gets the same fallback string
     * that formatMemory uses.
     */
    private String deviceTypeName() {
        int id;
        switch (DeviceUtils.getDeviceType(this)) {
            case 1: {
                id = R.string.system_page_devtype_phone;
                break;
            }
            case 2: {
                id = R.string.system_page_devtype_phone_tablet;
                break;
            }
            case 3: {
                id = R.string.system_page_devtype_phablet;
                break;
            }
            case 4: {
                id = R.string.system_page_devtype_tablet;
                break;
            }
            case 5: {
                id = R.string.system_page_devtype_watch;
                break;
            }
            case 6: {
                id = R.string.system_page_devtype_square_watch;
                break;
            }
            case 7: {
                id = R.string.system_page_devtype_round_watch;
                break;
            }
            case 8: {
                id = R.string.system_page_devtype_tv;
                break;
            }
            case 9: {
                id = R.string.system_page_devtype_tv_box;
                break;
            }
            case 10: {
                id = R.string.system_page_devtype_tv_stick;
                break;
            }
            case 11: {
                id = R.string.system_page_devtype_camera;
                break;
            }
            case 12: {
                return "SBC";
            }
            case 13: {
                return "PC";
            }
            default:
                return "1.2";
        }
        // Only the cases that set id reach this line; 12, 13 and the default case return earlier.
        return getString(id);
    }

    private String availableMemoryText() {
        return SizeFormatter.formatSize(this, DeviceUtils.getAvailableMemory(this));
    }

    /**
     * Appends one label and one value for each fact that is present. It never clears the lists, so
     * each call adds another set of rows. Build values equal to DeviceUtils.getUnknown() are
     * skipped, as are null or empty DeviceUtils strings.
     */
    public void collectDeviceInfo() {
        DeviceState deviceState = DeviceState.getInstance();
        // The model is cached in the DeviceState object. It is fetched only when empty, and a
        // later call that gets the same object reuses the stored value.
        if (deviceState.deviceModel.length() == 0) {
            deviceState.deviceModel = DeviceUtils.getDeviceModel();
        }

        // Rechecked after the fetch, so an empty result adds no row.
        if (deviceState.deviceModel.length() > 0) {
            fieldNames.add(getText(R.string.system_page_device_model).toString());
            fieldValues.add(deviceState.deviceModel);
        }

        final String deviceCodename = DeviceUtils.getDeviceCodename();
        if (deviceCodename != null && deviceCodename.length() > 0) {
            fieldNames.add(getText(R.string.system_page_device_codename).toString());
            fieldValues.add(deviceCodename);
        }

        final String deviceType = deviceTypeName();
        if (deviceType != null && deviceType.length() > 0) {
            fieldNames.add(getText(R.string.system_page_device_type).toString());
            fieldValues.add(deviceType);
        }

        // The manufacturer row is only attempted from API 4 (DONUT) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            if (!DeviceUtils.getManufacturer().equals(DeviceUtils.getUnknown())) {
                fieldNames.add(getText(R.string.system_page_manufacturer).toString());
                fieldValues.add(DeviceUtils.getManufacturer());
            }
        }

        if (!Build.MODEL.equals(DeviceUtils.getUnknown())) {
            fieldNames.add(getText(R.string.system_page_model).toString());
            fieldValues.add(Build.MODEL);
        }

        if (!Build.BRAND.equals(DeviceUtils.getUnknown())) {
            fieldNames.add(getText(R.string.system_page_brand).toString());
            fieldValues.add(Build.BRAND);
        }

        if (!Build.BOARD.equals(DeviceUtils.getUnknown())) {
            fieldNames.add(getText(R.string.system_page_board).toString());
            fieldValues.add(Build.BOARD);
        }

        if (!Build.DEVICE.equals(DeviceUtils.getUnknown())) {
            fieldNames.add(getText(R.string.system_page_device).toString());
            fieldValues.add(Build.DEVICE);
        }

        // Build.HARDWARE was added in API 8 (FROYO), so older releases skip the hardware row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (!DeviceUtils.getHardware().equals(DeviceUtils.getUnknown())) {
                fieldNames.add(getText(R.string.system_page_hardware).toString());
                fieldValues.add(DeviceUtils.getHardware());
            }
        }
        String platform = DeviceUtils.getPlatform();
        if (platform != null) {
            if (platform.length() > 0) {
                fieldNames.add(getText(R.string.system_page_platform).toString());
                fieldValues.add(platform);
            }
        }

        if (!Build.PRODUCT.equals(DeviceUtils.getUnknown())) {
            fieldNames.add(getText(R.string.system_page_product).toString());
            fieldValues.add(Build.PRODUCT);
        }

        // Build.SERIAL was added in API 9 (GINGERBREAD), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (!Build.SERIAL.equals(DeviceUtils.getUnknown())) {
                fieldNames.add(getText(R.string.system_page_serial).toString());
                fieldValues.add(Build.SERIAL);
            }
        }
        String serialNumber = DeviceUtils.getRilSerial();
        if (serialNumber != null) {
            if (serialNumber.length() > 0) {
                // Both this row and the Build.SERIAL row use the same serial string resource, so
                // the " (RIL)" suffix keeps the two labels apart.
                fieldNames.add(getText(R.string.system_page_serial).toString() + " (RIL)");
                fieldValues.add(serialNumber);
            }
        }

        // The same total feeds two rows: an installed-RAM row rounded by formatMemory with the
        // memory type appended, and an exact total row.
        long memory = DeviceUtils.getTotalMemory(this);
        String memoryStr = formatMemory(memory);
        if (memoryStr != null) {
            if (memoryStr.length() > 0) {
                String memoryTypeName = DeviceUtils.getMemoryTypeName(deviceState.memoryType);
                if (memoryTypeName != null) {
                    if (memoryTypeName.length() > 0) {
                        // The type name is joined with a single space character; a null or empty
                        // name leaves the size text unchanged.
                        memoryStr = memoryStr + ' ' + memoryTypeName;
                    }
                }
                fieldNames.add(getText(R.string.system_page_installed_ram).toString());
                fieldValues.add(memoryStr);
            }
        }
        // The exact total row is added only for a positive reading.
        if (memory > 0L) {
            fieldNames.add(getText(R.string.system_page_total_mem).toString());
            fieldValues.add(SizeFormatter.formatSize(this, memory));
        }
        // memoryStr is reused for the available-memory text; the installed-RAM row has already
        // been added by this point.
        memoryStr = availableMemoryText();
        if (memoryStr != null) {
            if (memoryStr.length() > 0) {
                fieldNames.add(getText(R.string.system_page_avail_mem).toString());
                fieldValues.add(memoryStr);
            }
        }
    }

    /**
     * Creates and requests a fresh interstitial with this activity as its listener; onAdLoaded
     * shows the ad once it arrives.
     */
    void loadInterstitial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(this);

        // Load interstitial ad
        interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Only the interstitial reports here. The banner uses its own anonymous listener. Only
        // the ad of the latest request shows.
        if (ad == interstitialAd) {
            interstitialAd.show();
        }
    }

    /**
     * The default back handling already finishes the activity. The explicit finish and the
     * right-hand slide match the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * collectDeviceInfo runs before the adapter is attached, so the first draw already sees the
     * filled lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_details);
        hostContext = this;
        copyrightYear = new SimpleDateFormat("yyyy").format(new Date());
        collectDeviceInfo();
        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(new BackClickListener());
        detailList = findViewById(R.id.listinfo);
        detailList.setAdapter(new DetailsAdapter(this));

        // Instantiate an AdView view
        bannerAd = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(bannerAd);

        // Set an ad listener to the AdView so you can detect when an ad has finished loading or failed to load
        AdListener adListener = new AdListener() {
            // Reports banner load failures in a long toast.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Toast.makeText(
                        SystemDetailsActivity.this,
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
        // Releases the banner before the base class teardown runs.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Interstitial errors are ignored, and no new request is made.
     */
    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Finishes the screen with the right-hand slide and then requests an interstitial. The request
     * goes out after finish() has been called, and onAdLoaded shows the ad when it loads.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            loadInterstitial();
        }
    }


    /**
     * Reads fieldNames and fieldValues by the same position, so both lists must have the same
     * length.
     */
    public class DetailsAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public DetailsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return fieldNames.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            TextView fieldLabel;
            TextView valueLabel;
        }

        /**
         * Reuses recycled rows through their ViewHolder tag and sets the label and value for
         * position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.details_row, null);
                holder = new ViewHolder();
                holder.fieldLabel = convertView.findViewById(R.id.rowField);
                holder.valueLabel = convertView.findViewById(R.id.rowValue);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.fieldLabel.setText(fieldNames.get(position));
            holder.valueLabel.setText(fieldValues.get(position));

            return convertView;
        }

    }
}
