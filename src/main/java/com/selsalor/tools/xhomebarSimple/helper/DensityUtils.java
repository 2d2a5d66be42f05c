/*
 * Converts density-independent pixels to pixels by the display's scale factor. For example, 10 dp
 * at density 2.0 gives 20.0 px, not rounded.
 */
package com.selsalor.tools.xhomebarSimple.helper;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
