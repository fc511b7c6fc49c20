/*
 * Wraps a child item view in a container and adds a call-to-action button. Injection in
 * onFinishInflate sets the button and container. setChildView then adds the child. bind passes
 * item.refersTo on to that child and registers this view with facebookNativeAd when it is present.
 * It then shows or hides the button by the referred item's text.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.facebook.ads.a.ac;

import flipboard.gui.FLButton;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.JavaUtil;

import java.util.ArrayList;

public class NativeAdItemView extends LinearLayout implements ItemView {
    FeedItem item;

    FLButton callToActionButton;
    ViewGroup container;
    View childView;

    public NativeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * Must run after onFinishInflate, because container stays null until injection.
     */
    public void setChildView(View childView) {
        this.childView = childView;
        container.addView(childView);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
        ((ItemView) childView).bind(section, item.refersTo);

        final ac facebookNativeAd = item.facebookNativeAd;
        if (facebookNativeAd != null) {
            // The same view list is handed to both calls.
            ArrayList<View> views = new ArrayList<View>();
            facebookNativeAd.collectViews(views, this);
            facebookNativeAd.registerViewForInteraction(this, views);
        }
        String callToAction = item.refersTo.getCallToActionText();
        // A null or blank text sets the button to GONE, so it takes no layout space.
        if (!JavaUtil.isBlank(callToAction)) {
            callToActionButton.setText(callToAction);
            callToActionButton.setVisibility(VISIBLE);
        } else {
            callToActionButton.setVisibility(GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
