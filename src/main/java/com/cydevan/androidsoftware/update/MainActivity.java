/*
 * Home screen with six tiles. They open the updater, the system-app list, the scan, the
 * device-info settings, the system-details screen and a share sheet. The updater, system-app, scan
 * and details tiles also request an interstitial ad. A banner ad is created and loaded once in
 * onCreate, while showInterstitialAd builds a new interstitial on each call. The activity itself
 * listens for the interstitial, and onAdLoaded shows it only if it is the instance currently held
 * in interstitialAd. Both ads are released in onDestroy, and onItemClick sends the package name at
 * the tapped position in apkNames to SystemActivity.
 */
package com.cydevan.androidsoftware.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener, InterstitialAdListener {


    public static boolean adsEnabled = false;

    /**
     * Package names indexed by list position; onItemClick reads the entry at the tapped position.
     */
    List<String> apkNames = new ArrayList<>();
    List<String> selectedApks = new ArrayList<>();
    LinearLayout updateButtonLayout, systemAppButtonLayout, scanButtonLayout, settingsButtonLayout, detailsButtonLayout, shareButtonLayout;

    private Toolbar toolbar;
    /**
     * Sent along with each item click as the "listTitle" extra.
     */
    String listTitle;
    Context context;

    private AdView bannerAdView;
    /**
     * Holds only the latest interstitial request, replaced on each showInterstitialAd call and
     * compared by identity in onAdLoaded.
     */
    private InterstitialAd interstitialAd;


    //CAN BE USED TO SHOW INTERSTITIAL AD ANYTIME AFTER CALLING IT
    void showInterstitialAd(){
        // Each call releases the previous ad and builds a new one, so onAdLoaded shows only the
        // most recent request. Nothing is displayed here; display waits for the load callback.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(this);
        // Load a new interstitial ad
        interstitialAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.main_activity);
        context = MainActivity.this;
        toolbar = findViewById(R.id.toolbar_actionbar);

        updateButtonLayout = findViewById(R.id.ll1);
        updateButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AppUpdaterActivity.class);
                // With CLEAR_TOP, if an AppUpdaterActivity already sits in this task, the
                // activities above it are closed rather than a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The ad request starts after the new screen is launched, so when it loads,
                // onAdLoaded shows it over whatever screen is then in front.
                showInterstitialAd();
            }
        });

        systemAppButtonLayout = findViewById(R.id.ll2);
        systemAppButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SystemAppActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                showInterstitialAd();
                // Replaces the default transition for this launch with the platform slide
                // animations; it must come after startActivity to apply to it.
                overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        scanButtonLayout = findViewById(R.id.ll3);

        scanButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                startActivity(intent);
                showInterstitialAd();
            }
        });

        settingsButtonLayout = findViewById(R.id.ll4);
        settingsButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system device-info settings page; NEW_TASK puts it in its own task
                // rather than this one.
                startActivity(new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        detailsButtonLayout = findViewById(R.id.ll5);
        detailsButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SystemDetailsActivity.class);
                // Here the ad request is made before the launch; since display waits for the load
                // callback, this order only changes when loading begins.
                showInterstitialAd();
                startActivity(intent);
            }
        });

        shareButtonLayout = findViewById(R.id.ll6);
        shareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Your body here";
                String shareSub = "Your subject here";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // createChooser shows the app picker even when the user has set a default for
                // ACTION_SEND; subject and body are fixed strings.
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        //SHOW BANNER AD IN MAIN ACTIVITY
        bannerAdView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        // The ad view is placed in banner_container before loading, so it is already in the layout
        // when the ad arrives.
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAdView);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A banner load failure is shown as a long toast with the SDK message, and no
                // retry is made.
                Toast.makeText(MainActivity.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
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

        bannerAdView.loadAd();

    }

    @Override
    protected void onDestroy() {
        // Ads are destroyed before super.onDestroy; interstitialAd is still null if no tile ever
        // requested an ad, hence the checks.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(MainActivity.this, SystemActivity.class);
        // position must be a valid index into apkNames, or get throws IndexOutOfBoundsException
        // before anything is launched.
        intent.putExtra("DetailAPK", apkNames.get(position));
        intent.putExtra("listTitle", listTitle);
        startActivity(intent);
        // Custom slide animations from the app's resources replace the default transition into the
        // detail screen.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }


    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Interstitial ad displayed callback
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Interstitial dismissed callback

    }

    /**
     * A failed interstitial load is ignored, so that tap simply shows no ad.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        // Ad error callback
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed, if it is the latest request
        if (ad == interstitialAd) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ad clicked callback
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
    }
}
