package flipboard.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;

/**
 * Android helpers shared by the app's parts.
 */
public class SharedAndroidUtil {

    public static void copyToClipboard(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether the app came with the device's system image. */
    public static boolean isPreinstalled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** A device with enough memory for the full app. */
    public static boolean isSupportedDevice(Context context) {
        return !((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    /** One density-independent pixel, in pixels (at least one). */
    public static int getPixel(Context context) {
        return Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    /** A color made dark enough to stand behind white text. */
    public static int adjustColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(hsv[2], 0.6f);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** Throws when a call that does disk work is made on the main thread. */
    public static void checkCall(String methodName) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(methodName + " called on the main thread");
        }
    }
}
