/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which cannot run on the JVM: plain, no ads
 * are fetched. See AdRequest for how a load is answered.
 */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/** Answers a load later on the main thread: loaded with an active connection, an error without. */
class AdRequest {
    static void load(final Context context, final Ad ad, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (network != null && network.isConnected()) {
                    if (onLoaded != null) {
                        onLoaded.run();
                    }
                    if (listener != null) {
                        listener.onAdLoaded(ad);
                    }
                } else if (listener != null) {
                    listener.onError(ad, new AdError("No internet connection"));
                }
            }
        });
    }
}
