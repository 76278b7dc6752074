/*
 * Converts density-independent pixels to pixels using the display density and truncates the
 * result, so 10 dp at density 1.5 gives 15 px.
 */
package com.dranoza.charmingnaturebackgrounds.zoomablePager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

    public static int dpToPx(Resources r, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
