package com.wellaren.helper;

import android.graphics.Color;

public final class ColorHelper {
    private ColorHelper() {
    }

    /** Color.WHITE or Color.BLACK, whichever reads better on the given colour. */
    public static int getContrastColor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance >= 128 ? Color.BLACK : Color.WHITE;
    }
}
