/*
 * Package-level helpers for comparing the width-to-height ratios of rectangles after rounding them
 * to two decimals.
 */
package com.dalrirex.findmycar.kbv;

import android.graphics.RectF;

public final class MathUtils {
    protected static float truncate(final float number, final int nbDecimal) {
        final float unit = (float) Math.pow(10, nbDecimal);

        // Rounds half up to nbDecimal places rather than cutting digits: 1.777 with 2 gives
        // round(177.7) = 178, and 178 / 100 = 1.78.
        return (float) Math.round(number * unit) / unit;
    }

    protected static boolean haveSameAspectRatio(final RectF rect1,
                                                 final RectF rect2) {
        final int precision = 2;
        final float tolerance = 0.01F;

        final float ratio1 = truncate(getRectRatio(rect1), precision);
        final float ratio2 = truncate(getRectRatio(rect2), precision);

        // A 16:9 rect (1.78) and a 4:3 rect (1.33) differ by 0.45, far above the tolerance, so
        // they count as different.
        return Math.abs(ratio1 - ratio2) <= tolerance;
    }

    protected static float getRectRatio(final RectF rect) {
        // Float division, so a zero-height rect yields infinity or NaN rather than throwing.
        return rect.width() / rect.height();
    }
}
