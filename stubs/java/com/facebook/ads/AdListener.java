/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which cannot run on the JVM: plain, no ads
 * are fetched. See AdRequest for how a load is answered.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
