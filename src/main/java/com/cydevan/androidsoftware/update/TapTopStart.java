/*
 * Start screen that shows ads and opens MainActivity from its start image when a network reports
 * connected. onCreate always loads a banner into the banner container. It then uses
 * hasActiveConnection to decide whether to hide the banner layout and load a native ad, whose
 * listener renders it through showNativeAd. Tapping start checks isNetworkAvailable, requests an
 * interstitial and starts MainActivity; this activity's onAdLoaded shows the interstitial when it
 * arrives. onDestroy releases the banner, native and interstitial ad objects.
 */
package com.cydevan.androidsoftware.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class TapTopStart extends AppCompatActivity implements InterstitialAdListener {
    ImageView startButton;
    private LinearLayout bannerLayout;
    private LinearLayout nativeAdContainer,nativeAdView;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;

    /**
     * Inflates the native ad layout into its container and puts the AdChoices view first in its
     * own container. It fills in the title, body, social context, call to action and sponsored
     * label, then registers the views for interaction.
     */
    private void showNativeAd(NativeAd nativeAd) {
        // Detaches any earlier view registration before the ad is bound to the newly inflated
        // layout.
        nativeAd.unregisterView();
        nativeAdContainer = findViewById(R.id.native_ad_container);
        nativeAdView = (LinearLayout) LayoutInflater.from(TapTopStart.this).inflate(R.layout.native_ads_view, nativeAdContainer, false);
        // Each call adds another inflated view to the container and does not remove earlier ones.
        nativeAdContainer.addView(nativeAdView);
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(TapTopStart.this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        ImageView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // With no call to action the button is INVISIBLE, so it still keeps its space in the
        // layout.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. A null manager or a
     * null array gives false.
     */
    public static boolean isNetworkAvailable(Activity context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void loadNativeAd() {
        nativeAd = new NativeAd(this, getString(R.string.fb_native));

        // Set a listener to get notified on changes or when the native ad is clicked.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only show the ad that belongs to the current request
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                showNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();

    }

    /**
     * Unlike isNetworkAvailable, this checks only the active network and also accepts a connecting
     * state.
     */
    public boolean hasActiveConnection() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * onCreate calls this unconditionally, so the banner is requested whether or not the native ad
     * path is taken.
     */
    public void loadBanner() {
        bannerAd = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(bannerAd);

        // Request an ad
        bannerAd.loadAd();
    }

    void loadInterstitial() {
        // A new request replaces the previous ad, which is released first.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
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
        // Only the interstitial uses this activity as listener. The native ad has its own
        // anonymous listener and the banner has none. Only the ad of the latest request shows.
        if (ad == interstitialAd) {
            interstitialAd.show();
        }
    }

    /**
     * Finishes after the default back handling; unlike the other screens, no slide transition is
     * set here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taptop);
        loadBanner();
        bannerLayout = findViewById(R.id.banner_layout);
        startButton = findViewById(R.id.imgStart);
        // Without a connected network, the tap only shows a toast and stays on this screen.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable(TapTopStart.this)) {
                    Intent in = new Intent(TapTopStart.this, MainActivity.class);
                    // The interstitial is requested just before MainActivity starts, and it
                    // appears only when onAdLoaded fires for it.
                    loadInterstitial();
                    startActivity(in);
                } else {
                    Toast.makeText(TapTopStart.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // An active or connecting network hides banner_layout and loads a native ad; otherwise
        // banner_layout stays visible.
        if (hasActiveConnection()) {
            bannerLayout.setVisibility(View.GONE);
            loadNativeAd();
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Release the ads before the activity is torn down.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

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
}
