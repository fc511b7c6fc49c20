/*
 * Feed item view that shows an ad image with tappable hotspots and an optional row of
 * call-to-action buttons. bindAsset must run before bind: it chooses the asset for the screen size
 * and maps each hotspot to a scaled screen rectangle. bind loads the image, draws one hotspot
 * rectangle when showHitRects allows, and binds or hides the AdButtonGroup. A touch arms on
 * finger-down. A finger-up outside a scroll finds a hotspot under the finger, then plays the ad
 * video or opens its link and reports the click.
 */
package flipboard.gui.item;


import flipboard.app.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.VideoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import flipboard.service.FLAdManager$AdAsset;

/**
 * Simple item view with a background image as the content.
 */
public class AdItemView extends FLRelativeLayout implements ItemView {
    /**
     * Shared by all instances: red whose alpha is then set to 100, making it translucent.
     */
    private static final Paint hotspotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdButtonGroup buttonGroup;

    static {
        hotspotPaint.setColor(0xffff0000);
        hotspotPaint.setAlpha(100);
        hotspotPaint.setStrokeWidth(2.0f);
        hotspotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    Ad.Asset asset;
    FLImageView imageView;
    FeedItem feedItem;
    private Section section;
    /**
     * Keys are hotspot rectangles in screen coordinates. As a HashMap it has no fixed order, so
     * "first" below means whichever entry iteration gives first.
     */
    private Map<RectF, Ad.HotSpot> hotSpots;
    private Ad.ButtonInfo buttonInfo;
    private Ad.VideoInfo videoInfo;
    private List<String> clickTrackingUrls;

    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setWillNotDraw(false);
    }

    public final void bindAsset(FLAdManager$AdAsset adAsset, int screenWidth, int screenHeight) {
        clickTrackingUrls = adAsset.ad.click_tracking_urls;
        // The chosen asset is also written back onto adAsset, so the caller sees the same choice.
        adAsset.bestAsset = adAsset.ad.getBestAssetToDisplay(screenWidth, screenHeight, true);
        asset = adAsset.bestAsset;

        buttonInfo = adAsset.ad.getButtonInfo();

        if (asset.hot_spots != null) {
            // One scale factor, from the screen size, applies to every hotspot rectangle.
            float scaleFactor = asset.getScaleFactor(screenWidth, screenHeight);
            hotSpots = new HashMap<RectF, Ad.HotSpot>(asset.hot_spots.size());
            for (Ad.HotSpot hotSpot : asset.hot_spots) {
                hotSpots.put(asset.getHotspotScreenRectF(hotSpot, scaleFactor, screenWidth, screenHeight), hotSpot);
            }
        }
    }

    public void setVideoInfo(Ad.VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Register the view contextually to receive context menu creation requests
        ((Activity) getContext()).registerForContextMenu(this);

        imageView = (FLImageView) findViewById(R.id.image);
        buttonGroup = (AdButtonGroup) findViewById(R.id.button_group);
        imageView.setForeground(getResources().getDrawable(R.drawable.asset_layer_shadow_top));
        imageView.setAllowPreloadOnUIThread(true);

        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                imageView.onStateChanged(true, 1);
            }
        });
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.feedItem = item;
        this.section = section;

        // The asserts only run when Java assertions are enabled; in any case bindAsset must
        // already have set asset.
        assert item != null;
        assert section != null;
        assert asset != null;
        setTag(item);

        imageView.setScaling(false);
        // The anchor (0.5, 0.5) marks the image's centre.
        PointF anchor = new PointF(0.5f, 0.5f);
        imageView.loadUrl(asset.url, null, anchor, null);

        // Draw the first hotspot rect over the image when enabled
        if (hotSpots != null && FLAdManager.showHitRects()) {
            for (Map.Entry<RectF, Ad.HotSpot> rect: hotSpots.entrySet()) {
                imageView.overlay.addOverlayShape(rect.getKey(), hotspotPaint);
                break;
            }
        }

        // Handle button call to action
        if (buttonInfo != null) {
            // The button group's videoInfo is set after binding; it is read only on click.
            buttonGroup.bindButtons(section, buttonInfo, clickTrackingUrls);
            buttonGroup.setVideoInfo(videoInfo);
            buttonGroup.setVisibility(View.VISIBLE);
        } else {
            buttonGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    boolean pressed;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Arms the tap; only an up that follows a down in this view is treated as a tap.
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    // Ignore the tap if the user was scrolling
                    if (!FlipboardManager.instance.isTouchScrolling()) {
                        // Check if the user clicked a hotspot
                        Ad.HotSpot hotSpotClicked = null;
                        if (hotSpots != null) {
                            for (Map.Entry<RectF, Ad.HotSpot> rect : hotSpots.entrySet()) {
                                float x = event.getX();
                                float y = event.getY();
                                // When rectangles overlap, the first match in the map's iteration
                                // order wins.
                                if (rect.getKey().contains(x, y)) {
                                    // Hotspot hit!
                                    hotSpotClicked = rect.getValue();
                                    break;
                                }
                            }
                        }

                        // Handle hotspot click
                        if (hotSpotClicked != null) {
                            // The video path needs both video support on the hotspot and a video
                            // URL. Otherwise the hotspot needs a click_url; with neither, the tap
                            // is not handled here.
                            if (hotSpotClicked.video_supported && videoInfo != null && videoInfo.url != null) {
                                // Post tracking data
                                FLAdManager.sendClick(hotSpotClicked.click_value, clickTrackingUrls);

                                // Show in app playback
                                if (videoInfo.url != null) {
                                    VideoUtil.openVideoAd(getContext(), videoInfo);
                                }
                                handled = true;
                            } else if (hotSpotClicked.click_url != null) {
                                // Open url
                                FLAdManager.openAdLink(getContext(), section, hotSpotClicked.click_url);

                                // Post tracking data
                                FLAdManager.sendClick(hotSpotClicked.click_value, clickTrackingUrls);
                                handled = true;
                            }
                        }
                    }
                    // Cleared on every armed finger-up, whether or not a hotspot was hit.
                    pressed = false;
                }
                break;
            // A cancel clears the press, so a later finger-up without a new down is not taken as a
            // tap.
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                }
                break;
        }
        // The superclass handles the event only when no hotspot consumed it.
        return handled || super.onTouchEvent(event);
    }
}
