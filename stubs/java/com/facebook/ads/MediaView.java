/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which cannot run on the JVM: plain, no ads
 * are fetched. See AdRequest for how a load is answered.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
