package flipboard.util;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Color filters that tint icons, and the parsing of the server's hex colors.
 */
public class ColorFilterUtil {

    /** Paints a drawable's shape in the one color. */
    public static ColorFilter getColorFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Shows a drawable in gray tones. */
    public static ColorFilter getDefaultColorFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    /** The color at half its opacity. */
    public static int dimColor(int color) {
        return (color & 0x00ffffff) | ((Color.alpha(color) / 2) << 24);
    }

    /** A color given as hex digits, with or without a leading '#'. */
    public static int parseHexColor(String color) {
        color = color.trim();
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }
}
