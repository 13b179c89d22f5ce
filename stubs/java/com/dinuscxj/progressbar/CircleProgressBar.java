/*
 * Stand-in for com.dinuscxj.progressbar.CircleProgressBar, which no registry serves: a plain
 * horizontal progress bar out of 100; setProgress(int) is ProgressBar's own.
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
