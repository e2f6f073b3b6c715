/*
 * Converts density-independent pixels to whole physical pixels for the screen's density.
 */
package net.peltenor.tamil.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int dpToPx(float densityPixels, Context context) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // 160 dpi is the baseline, so at 320 dpi, 10 dp gives 10 × 2 = 20 px before rounding.
        float px = densityPixels * (metrics.densityDpi / 160f);
        return Math.round(px);
    }
}
