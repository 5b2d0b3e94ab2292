package helpers;

import android.graphics.Color;

public abstract class ColorHelper {

    /**
     * Multiplies the red, green and blue parts by factor (below 1 darkens, above 1 lightens),
     * each kept within 0..255; alpha is kept.
     */
    public static int manipulateColor(int color, float factor) {
        int r = Math.min(Math.round(Color.red(color) * factor), 255);
        int g = Math.min(Math.round(Color.green(color) * factor), 255);
        int b = Math.min(Math.round(Color.blue(color) * factor), 255);
        return Color.argb(Color.alpha(color), r, g, b);
    }
}
