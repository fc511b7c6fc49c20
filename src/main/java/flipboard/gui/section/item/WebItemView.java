/*
 * Hosts a single web page for a feed item inside a padded container. bind only stores the item;
 * onStateChanged creates the web view when AndroidUtil reports a valid visibility and orientation,
 * and removes and destroys it otherwise. The web view loads the item's URL each time it is
 * attached to a window and stops loading when detached. Measure and layout fill the padded area
 * with the web view whenever one exists.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.gui.FLViewIntf;
import flipboard.gui.FLWebView;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.FLWebViewClient;
import flipboard.util.JavaUtil;

public class WebItemView extends ViewGroup implements FLViewIntf, ItemView {
    private FLWebView webView;
    /**
     * Read by the web view when it attaches, so bind should precede the state change that creates
     * it.
     */
    FeedItem item;

    public WebItemView(Context context) {
        this(context, null);
    }

    public WebItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
    }

    @Override
    public FeedItem getItem() {
        return this.item;
    }

    @Override
    public final void onStateChanged(boolean isVisible, int orientation) {
        if (AndroidUtil.isValidOrientation(isVisible, orientation)) {
            // Created at most once per valid state; repeated valid calls reuse the existing view.
            if (this.webView == null) {
                Context context = getContext();
                this.webView = new FLWebView(context) {
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        if (item != null) {
                            // A null item or a blank URL leaves the web view empty.
                            if (!JavaUtil.isBlank(item.url)) {
                                loadUrl(item.url);
                            }
                        }
                    }

                    @Override
                    protected void onDetachedFromWindow() {
                        super.onDetachedFromWindow();
                        stopLoading();
                    }
                };

                webView.setWebViewClient(new FLWebViewClient(context));
                addView(webView);
            }
        } else if (this.webView != null) {
            // Removal comes before destroy so a destroyed view is never left attached; nulling the
            // field lets the next valid state build a new one.
            removeView(webView);
            webView.destroy();
            this.webView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (webView != null) {
            // The web view gets exactly the size minus padding, regardless of the parent's measure
            // mode.
            int webViewWidthSpec = MeasureSpec.makeMeasureSpec(width - this.getPaddingLeft() - this.getPaddingRight(), MeasureSpec.EXACTLY);
            int webViewHeightSpec = MeasureSpec.makeMeasureSpec(height - this.getPaddingTop() - this.getPaddingBottom(), MeasureSpec.EXACTLY);
            webView.measure(webViewWidthSpec, webViewHeightSpec);
        }

        // Reports the spec sizes directly, whether or not a web view exists.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        if (webView != null) {
            webView.layout(left, top, left + webView.getMeasuredWidth(), top + webView.getMeasuredHeight());
        }
    }
}
