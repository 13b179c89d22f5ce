/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which cannot run on the JVM: plain, no ads
 * are fetched. See AdRequest for how a load is answered.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: once loaded it shows a plain placeholder, 50dp high. */
public class AdView extends TextView implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdRequest.load(getContext(), this, listener, new Runnable() {
            @Override
            public void run() {
                setText("Test ad");
                setTextColor(Color.BLACK);
                setBackgroundColor(Color.parseColor("#FFE082"));
                setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
