package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.service.FlipboardManager;

/**
 * The app's help: the help pages that the server's settings name (HelpURLString), or a given link.
 * The help desk's push messages carry the origin "helpshift".
 */
public class HelpshiftHelper {
    public static final String ACTION_GCM_REGISTERED = "flipboard.app.HELP_GCM_REGISTERED";

    private static String helpUrl(String link) {
        return link != null ? link : FlipboardManager.instance.getSettings().HelpURLString;
    }

    public static void showHelp(Activity activity, String link) {
        String url = helpUrl(link);
        if (url != null) {
            AndroidUtil.openUri(activity, Uri.parse(url));
        }
    }

    /** Tells the app's receivers that push registration is done. */
    public static void broadcastGcmRegistered(Context context) {
        context.sendBroadcast(new Intent(ACTION_GCM_REGISTERED).setPackage(context.getPackageName()));
    }

    /** @return true when the message is the help desk's: it opens the help pages. */
    public static boolean handleGcmMessage(Context context, Intent intent) {
        if (!"helpshift".equals(intent.getStringExtra("origin"))) {
            return false;
        }
        String url = helpUrl(null);
        if (url != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }
}
