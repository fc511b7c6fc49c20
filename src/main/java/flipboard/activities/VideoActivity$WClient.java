/*
 * VideoActivity installs this on its embed web view; the activity is used only to remove progress
 * dialog 10, and the resource, page-start and error callbacks do nothing.
 */
package flipboard.activities;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps navigation inside the web view and dismisses the progress dialog once the page has loaded.
 */
class VideoActivity$WClient extends WebViewClient
{
    final VideoActivity activity;

    VideoActivity$WClient(VideoActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onLoadResource(WebView webview, String s)
    {
    }

    public void onPageFinished(WebView webview, String s)
    {
        activity.removeDialog(10);
    }

    public void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
    }

    public void onReceivedError(WebView webview, int i, String s, String s1)
    {
    }

    public boolean shouldOverrideKeyEvent(WebView webview, KeyEvent keyevent)
    {
        // Returning true makes the web view leave every key event to the host.
        return true;
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        // Opens the link in this same view; returning true stops the default handling.
        webview.loadUrl(s);
        return true;
    }
}
