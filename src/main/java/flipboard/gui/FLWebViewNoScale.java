package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

/**
 * An FLWebView that shows pages at their own size: no zooming and no overview scaling.
 */
public class FLWebViewNoScale extends FLWebView {

    public FLWebViewNoScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        setInitialScale(100);
    }
}
