/*
 * Full-screen detail view around a web view, with an action bar home button and a busy indicator.
 * The constructor inflates the layout, which wires a web view client. That client hides the busy
 * indicator when a page finishes or fails. loadUrl shows the indicator again before each load.
 */
package flipboard.gui.item;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.FeedItem;
import flipboard.util.FLWebViewClient;

/**
 * Shows a web page full-screen: a given URL, or the source page of an item.
 */
public class WebDetailView extends InflateableDetailView {
    public FLWebView webView;
    private View busyView;

    public WebDetailView(Context context) {
        this(context, null);
    }

    public WebDetailView(Context context, FeedItem item) {
        super(context, item);
        // loadUrl uses busyView and webView, so the layout has to be inflated first.
        inflateLayout();
        // A null item, or one without a source URL, leaves the view empty with no load started.
        if (item != null && item.sourceURL != null) {
            loadUrl(item.sourceURL);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.detail_web;
    }

    @Override
    protected final void initViews() {
        FLActionBar actionBar = (FLActionBar) findViewById(R.id.action_bar);
        actionBar.addDefaultHomeButton();
        busyView = findViewById(R.id.busy_view);
        webView = (FLWebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new FLWebViewClient(getContext()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                busyView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Errors go through onLoadFailed, so the indicator is also cleared when a load
                // fails.
                onLoadFailed();
            }
        });
    }

    public FLWebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        busyView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /** The page can't be shown: stop the loading indicator. */
    public void onLoadFailed() {
        busyView.setVisibility(View.GONE);
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
