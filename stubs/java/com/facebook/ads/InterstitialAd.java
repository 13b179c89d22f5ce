/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which cannot run on the JVM: plain, no ads
 * are fetched. See AdRequest for how a load is answered.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final Context context;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdRequest.load(context, this, listener, null);
    }

    public void destroy() {
        listener = null;
    }

    public void show() {
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
    }
}
