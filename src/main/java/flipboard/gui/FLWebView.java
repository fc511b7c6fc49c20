package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import flipboard.service.FlipboardManager;
import flipboard.util.SharedAndroidUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's WebView: JavaScript on (the pages talk to the app through javascript: calls and
 * bridges), and the URL schemes that FLWebViewClient keeps in the view or hands to other apps.
 */
public class FLWebView extends WebView {
    /** Schemes that stay with the web view or the app's own handlers. */
    public static final Set<String> handledSchemes = new HashSet<>(Arrays.asList("http", "https", "flipmag", "flipboard", "mailto"));
    /** Schemes that are opened in other apps. */
    public static final Set<String> externalSchemes = new HashSet<>(Arrays.asList("market", "tel", "sms", "smsto", "geo"));

    public FLWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public FLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /** The web view's user agent with the app's name and version added, for the app's own requests. */
    public static String toFlipboardUserAgent(String userAgent) {
        return userAgent + " Flipboard/" + SharedAndroidUtil.getVersionName(FlipboardManager.instance.appContext);
    }
}
