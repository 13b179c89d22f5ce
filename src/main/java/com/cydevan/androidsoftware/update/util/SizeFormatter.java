package com.cydevan.androidsoftware.update.util;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Byte counts as readable sizes, in the device's own format.
 */
public class SizeFormatter {
    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
