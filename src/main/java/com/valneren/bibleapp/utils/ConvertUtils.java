/*
 * Converts a dp length to whole pixels using the display's density, rounding to the nearest pixel.
 */
package com.valneren.bibleapp.utils;

import android.content.Context;
import android.util.TypedValue;

public class ConvertUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
