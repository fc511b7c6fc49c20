/*
 * Decides, for each link a WebView tries to follow, whether the app handles it instead of the
 * WebView, and passes page and resource URLs to the shared NetworkManager.
 * shouldOverrideUrlLoading tests the URL in a fixed order: file URLs, schemes outside
 * FLWebView.handledSchemes, the flipmag: and flipboard: bridges, mailto:, video page links, and
 * finally a chooser intent. The two bridge cases hand the part after the scheme to
 * handleFlipmagUrl and handleFlipboardUrl, which subclasses can override. The error toasts cast
 * the context to FlipboardActivity, so it must be one whenever a toast can be shown.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.FLWebView;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Custom WebViewClient that handles links in a consistent way in all WebView
 * components. Custom WebViewClient classes can inherit from this class and call
 * shouldOverrideUrlLoading to handle known url types and fall back to default
 * behavior.
 */
public class FLWebViewClient extends WebViewClient {
    public static final Log LOG = Log.getLogger("FLWebViewClient");

    /**
     * Private, set true in the constructor and never changed in this class, so the mailto and
     * load-error toasts are always enabled here.
     */
    private boolean showErrorToast;

    /**
     * Used to start activities, open external URIs and read strings for the toasts.
     */
    public Context context;

    public FLWebViewClient(Context context) {
        this.context = context;
        showErrorToast = true;
    }

    /**
     * We want to support the following schemes while leaving all other ones
     * working as expected:
     * <ul>
     * <li>flipboard:</li>
     * <li>flipmag:</li>
     * </ul>
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        // Returning true tells the WebView not to load the URL, so file URLs are never loaded.
        if (url.startsWith("file://")) {
            return true;
        } else {
            Uri uri = Uri.parse(url);
            // This test runs before the prefix checks, so every branch below only sees schemes
            // listed in FLWebView.handledSchemes.
            if (!FLWebView.handledSchemes.contains(uri.getScheme())) {
                // Never load these in the WebView; known external schemes go to other apps.
                if (FLWebView.externalSchemes.contains(uri.getScheme())) {
                    AndroidUtil.openUri(context, uri);
                }
                // Unhandled schemes are consumed whether or not an app was opened for them.
                result = true;
            } else if (url.startsWith("flipmag:")) {
                // Sets the page's FLBridge ready flag before the URL is handed on; the handler's
                // boolean result is ignored and the URL always counts as consumed.
                view.loadUrl("javascript:FLBridge.setReady(true);");
                try {
                    // For "flipmag:{...}" the handler gets "{...}" plus the full parsed Uri.
                    handleFlipmagUrl(url.substring("flipmag:".length()), uri, view);
                } catch (UnsupportedEncodingException e) {
                    Log.mainLog.error(e);
                }
                result = true;
            } else if (url.startsWith("flipboard:")) {
                view.loadUrl("javascript:FLBridge.setReady(true);");
                try {
                    handleFlipboardUrl(url.substring("flipboard:".length()), view);
                } catch (UnsupportedEncodingException e) {
                    Log.mainLog.error(e);
                }
                result = true;
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/html");
                intent.setData(Uri.parse(url));
                // Starting an intent no app can resolve would throw, so the check comes first;
                // without a matching app the user gets an error toast instead.
                if (AndroidUtil.isIntentResolvable(context, intent)) {
                    context.startActivity(intent);
                } else if (showErrorToast) {
                    FLToast.showError((FlipboardActivity) context, context.getString(R.string.no_email_app));
                }
                result = true;
            } else if (videoPattern.matcher(url).find()) {
                // The page URL is appended as is and becomes the url query value of an flvideo Uri
                // passed under the "uri" extra.
                String videoUrl = "flvideo://video?url=" + url;
                Uri videoUri = Uri.parse(videoUrl);
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("uri", videoUri);
                context.startActivity(intent);
                result = true;
            } else {
                // Default URL handling
                Intent shareIntent = AndroidUtil.createViewIntentChooser(context, url);
                // result stays false when no chooser is built or startActivity fails, letting the
                // WebView load the page itself.
                if (shareIntent != null) {
                    try {
                        context.startActivity(shareIntent);
                        result = true;
                    } catch (Exception ex) {
                        // With tracked tasks enabled the failure propagates as an unchecked
                        // exception instead of being printed.
                        if (FlipboardManager.instance.useTrackedTasks) {
                            throw new RuntimeException(ex);
                        }
                        ex.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Handle a flipmag: URL.
     * @param bindingJson the part of the URL after the scheme.
     * @param uri the URL that started the action.
     * @param view the webview that the action came from.
     * @return true if the flipmag URL was handled by this method
     * @throws UnsupportedEncodingException
     */
    public boolean handleFlipmagUrl(String bindingJson, Uri uri, WebView view) throws UnsupportedEncodingException {
        // The base class acts on nothing; subclasses override this for flipmag payloads, and
        // shouldOverrideUrlLoading consumes the URL whatever this returns.
        return false;
    }

    /**
     * Handle a flipboard: URL.
     * @param url the part of the URL after the scheme.
     * @param view the WebView that the action came from.
     * @return true if the flipboard URL was handled by this method
     * @throws UnsupportedEncodingException
     */
    public boolean handleFlipboardUrl(String url, WebView view) throws UnsupportedEncodingException {

        // Puts back the scheme that shouldOverrideUrlLoading stripped and tags the request with
        // source "articleDetailView" for FlipboardUrlHandler.
        Uri uri = Uri.parse("flipboard:" + url);
        Bundle extraInfo = new Bundle();
        extraInfo.putString("source", "articleDetailView");
        return FlipboardUrlHandler.handleUrl(context, uri, extraInfo, null);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Every resource URL, and below every page URL, the WebView loads is passed to
        // addEstimatedRequestSize.
        NetworkManager.sharedInstance.addEstimatedRequestSize(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        NetworkManager.sharedInstance.addEstimatedRequestSize(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Object[] errorDetails = {errorCode, description, failingUrl};
        // Only display errors if enabled
        if (showErrorToast) {
            // The toast text is one of two fixed strings chosen by whether NetworkManager reports
            // the network usable; the error code, description and URL do not appear in it.
            if (!NetworkManager.sharedInstance.isUsable()) {
                FLToast.showError((FlipboardActivity) context, context.getResources().getString(R.string.no_network));
            } else {
                FLToast.showError((FlipboardActivity) context, context.getResources().getString(R.string.page_load_failed));
            }
        }
    }

    Pattern videoPattern = Pattern.compile("(.*youtube.com/watch\\?v=.*)|(.*vimeo.com/.*\\d+)");
}
