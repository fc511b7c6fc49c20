/*
 * Lays out one feed item on a phone as an image with a title, attribution views and, for video
 * items, a play button centered on the image. bind fills the children from a FeedItem and Section,
 * and onStateChanged either loads the image or swaps in a fresh FLImageView to drop it, depending
 * on the page state. onMeasure picks which attribution views show by width and decides whether the
 * image fills the cell with text drawn over it; onLayout then stacks the bars up from the bottom
 * and places image, title, gradients and button from those measurements and that overlay flag.
 * bind must run before the first measure, since onMeasure reads item.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import flipboard.abtest.TopicTreatment;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewIntf;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.ItemActionBar;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.SocialHelper;

/**
 * Phone item view showing an image together with its title and attribution.
 */
public class ImageItemViewPhone extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, FLViewIntf, ItemView {
    /**
     * onStateChanged can replace this view with a new FLImageView, so code must read the field
     * each time rather than keep its own reference.
     */
    FLImageView image;
    FLStaticTextView title;
    ItemActionBar itemActionBar;
    AttributionSocial socialAttribution;

    /**
     * Inset on each side of the title, read from spacing_medium; onLayout also uses it as the
     * title's left edge.
     */
    private final int horizontalPadding;
    FeedItem item;
    /**
     * Gap in pixels between the title's bottom and the topmost bottom-stacked attribution view,
     * read from spacing_small in onFinishInflate.
     */
    private int bottomMargin;

    /**
     * Background, foreground and layout params are captured from the inflated image so every
     * replacement image created in onStateChanged gets the same look and position.
     */
    private Drawable imageBackground;
    private Drawable imageForeground;
    private ViewGroup.LayoutParams imageLayoutParams;
    /**
     * True while the bitmap is not requested or has been dropped; set by bind or onStateChanged
     * when the page state is not accepted, cleared when the image is loaded.
     */
    private boolean imageDeferred;
    /**
     * Written in onMeasure and read in onLayout: true means the image fills the content area and
     * the title and bars sit over it.
     */
    private boolean imageOverlay;
    private boolean fullBleed;
    private boolean inverted;

    View topGradient;
    View bottomGradient;
    AttributionServiceInfo serviceInfo;
    AttributionSmall smallAttribution;
    ImageButton videoButton;
    /**
     * Starts at Integer.MAX_VALUE, so a bind before any onStateChanged passes that value and false
     * to AndroidUtil.isValidOrientation.
     */
    private int pageOffset = Integer.MAX_VALUE;
    private boolean pageVisible;

    public ImageItemViewPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((Activity) this.getContext()).registerForContextMenu(this);

        // Image, title and the service-info and small attribution views are found by id here; the
        // context must be an Activity for the context-menu registration just above, which lets a
        // long press on this view open a context menu.
        this.image = (FLImageView) findViewById(R.id.list_item_image);
        this.image.setOnClickListener(this);
        this.image.setOnLongClickListener(this);
        // Saved before any replacement so onStateChanged can re-add a new image with exactly these
        // params.
        this.imageLayoutParams = image.getLayoutParams();
        this.imageBackground = image.getBackground();
        this.imageForeground = image.getForeground();

        this.title = (FLStaticTextView) findViewById(R.id.list_item_title);
        this.serviceInfo = (AttributionServiceInfo) findViewById(R.id.attribution);
        this.smallAttribution = (AttributionSmall) findViewById(R.id.attributionSmall);

        bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing_small);

        // Fills topGradient, bottomGradient, itemActionBar and socialAttribution; bind and
        // onMeasure use all four, so this must run before them.
        ButterKnife.inject(this);
    }

    @Override
    public final void bind(final Section section, final FeedItem item) {
        // Kept for getItem, for the aspect test in onMeasure and for the deferred load in
        // onStateChanged.
        this.item = item;
        setTag(item);

        // item.type must be non-null here; a video item gets a play button added as the last
        // child, so it is drawn above the image.
        if (item.type.equals("video")) {
            this.videoButton = new ImageButton(this.getContext());
            videoButton.setBackgroundDrawable(null);
            videoButton.setImageResource(R.drawable.video_play_button);
            videoButton.setOnClickListener(this);
            addView(videoButton);
        }

        // When the page state is accepted the image loads now; otherwise loading waits for
        // onStateChanged and only the original width and height are passed to the view.
        if (AndroidUtil.isValidOrientation(pageVisible, pageOffset)) {
            this.image.setImage(item.getImage());
        } else {
            imageDeferred = true;

            Image itemImage = item.getImage();
            if (itemImage != null) {
                image.setSize(itemImage.original_width, itemImage.original_height);
            }
        }

        String description = item.getPrimaryItem().getPlainText();
        String itemTitleText = item.getStrippedTitle();
        // A null description never matches, so the title path runs; when the plain text equals the
        // stripped title exactly, the title is hidden.
        boolean isDescription = description != null && description.equals(itemTitleText);
        if (!isDescription) {
            if (itemTitleText != null) {
                // if item has a title, put it in
                this.title.setText(itemTitleText);
            } else {
                // otherwise fall back to the display title
                String strippedItemTitleText = ItemDisplayUtil.getDisplayTitle(item);

                if (strippedItemTitleText != null) {
                    this.title.setText(strippedItemTitleText);
                } else {
                    this.title.setVisibility(View.GONE);
                }
            }
        } else {
            this.title.setVisibility(View.GONE);
        }

        this.serviceInfo.bind(section, item);
        this.smallAttribution.bind(section, item);
        this.itemActionBar.bind(section, item);
        // Social attribution is bound only when hasDoubleChinAttribution is true; otherwise it is
        // GONE and onMeasure and onLayout skip it.
        if (item.hasDoubleChinAttribution()) {
            this.socialAttribution.bind(section, item);
            this.socialAttribution.setVisibility(View.VISIBLE);
        } else {
            this.socialAttribution.setVisibility(View.GONE);
        }

        // Both views must contain a view with id flip_button, or setOnClickListener throws
        // NullPointerException; either button starts an inline flip of this item with layout as
        // the source.
        View[] views = {this.smallAttribution, this.itemActionBar};
        for (View v : views) {
            final View flipButton = v.findViewById(R.id.flip_button);
            flipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a FlipboardActivity for this cast to succeed.
                    SocialHelper.startInlineFlip((FlipboardActivity) getContext(), ImageItemViewPhone.this, section, item, UsageEvent.FlipItemNavFrom.layout);
                }
            });
        }

    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    /**
     * Puts the attribution views into inverted style even when the image is not an overlay; takes
     * effect at the next onMeasure.
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /**
     * Full bleed forces the overlay layout and pushes the service info and top gradient down by
     * full_bleed_top_padding.
     */
    public void setIsFullBleed(boolean fullBleed) {
        this.fullBleed = fullBleed;
    }

    /**
     * The page state is stored first so a later bind sees it too. When the state is accepted and
     * the image was deferred, it loads now; when it is not accepted, the early return stops a
     * second swap while already deferred.
     */
    @Override
    public final void onStateChanged(boolean visible, int pageOffset) {
        this.pageVisible = visible;
        this.pageOffset = pageOffset;

        FlipboardManager.checkUIThread("ImageItemTablet:onPageOffsetChange");

        if (AndroidUtil.isValidOrientation(visible, pageOffset)) {
            // if we were delayed at loading the bitmap before.
            if (imageDeferred) {
                imageDeferred = false;

                // Don't attempt palette generation if we're not running the topic topic treatment
                if (TopicTreatment.isUseTopicVariant()) {
                    // The listener is attached before setImage below so it receives the handle for
                    // this load; without the topic variant no palette work is done.
                    image.setListener(new FLImageView.Listener() {
                        @Override
                        public void onHandle(BitmapManager$Handle handle) {
                            if (handle != null) {
                                Bitmap bitmap = handle.loadBitmap();
                                if (bitmap != null) {
                                    // Palette computes the swatches in the background; the vibrant
                                    // swatch is tried first and the light vibrant one is the
                                    // fallback.
                                    Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            // use vibrant color
                                            Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                                            // Index 2 of the HSL array is lightness, so only
                                            // swatches darker than 0.7 tint the bars: lightness
                                            // 0.5 is applied, 0.8 falls through to the light
                                            // vibrant check, and if that also fails nothing
                                            // changes.
                                            if (vibrantSwatch != null && vibrantSwatch.getHsl()[2] < 0.7f) {
                                                itemActionBar.applyTopicColor(vibrantSwatch.getRgb());
                                                smallAttribution.setFlipButtonColor(vibrantSwatch.getRgb());
                                            } else {
                                                Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
                                                if (lightVibrantSwatch != null && lightVibrantSwatch.getHsl()[2] < 0.7f) {
                                                    itemActionBar.applyTopicColor(lightVibrantSwatch.getRgb());
                                                    smallAttribution.setFlipButtonColor(lightVibrantSwatch.getRgb());
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onCleared() {

                        }

                        @Override
                        public void onStatus(Download$Status status) {

                        }
                    });
                }

                image.setImage(item.getImage());
            }
        } else {
            if (imageDeferred) {
                return;
            }
            imageDeferred = true;

            // Removing and re-adding at index 0 keeps the new image drawn beneath the gradients,
            // attribution views and play button.
            removeView(image);
            image = new FLImageView(getContext(), image);
            // Click and long-click handlers, background and foreground are applied again from the
            // values saved in onFinishInflate.
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
            image.setBackgroundDrawable(imageBackground);
            image.setForeground(imageForeground);
            addView(image, 0, imageLayoutParams);
        }
    }

    /**
     * True when the image aspect ratio is within 0.4 of the weighted screen ratio; false when the
     * item has no image. Example: a 1080x1920 screen at density 3 with weights 1 and 1 gives
     * 360/640 = 0.5625; a 1.33 image differs by 0.77 and fails, a 0.75 image differs by 0.19 and
     * passes.
     */
    public static boolean matchesAspectRatio(FeedItem item, float screenWidthWeight, float screenHeightWeight) {
        Image itemImage = item.getImage();
        if (itemImage != null) {
            FlipboardApplication applicationContext = FlipboardApplication.instance;
            float density = applicationContext.getResources().getDisplayMetrics().density;
            float screenWidth = screenWidthWeight * AndroidUtil.getScreenWidthPixels() / density;
            float screenHeight = screenHeightWeight * AndroidUtil.getScreenHeightPixels() / density;
            float imageRatio = itemImage.aspectRatio();
            float weightedScreenRatio = screenWidth / screenHeight;
            if (Math.abs(imageRatio - weightedScreenRatio) < 0.4f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always reports the full size of both specs. It picks attribution views by width, measures
     * them, decides the overlay layout, then measures image, title, gradients and play button from
     * those results.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int canvasWidth = MeasureSpec.getSize(widthMeasureSpec);
        int canvasHeight = MeasureSpec.getSize(heightMeasureSpec);

        // density holds the width in dp: 900 px at density 3.0 gives 300, which shows service info
        // and action bar; 600 px gives 200 and shows only the small attribution.
        int density = (int) (canvasWidth / getResources().getDisplayMetrics().density);
        if (density < 300) {
            this.serviceInfo.setVisibility(GONE);
            this.itemActionBar.setVisibility(GONE);
            this.smallAttribution.setVisibility(VISIBLE);
        } else {
            this.serviceInfo.setVisibility(VISIBLE);
            this.itemActionBar.setVisibility(VISIBLE);
            this.smallAttribution.setVisibility(GONE);
        }

        int contentWidth = canvasWidth - getPaddingLeft() - getPaddingRight();
        int contentHeight = canvasHeight - getPaddingTop() - getPaddingBottom();

        int textWidth = contentWidth - horizontalPadding * 2;
        // Bottom padding is subtracted twice more here, and in the non-overlay case the service
        // info height is taken off as well.
        int textHeight = contentHeight - getPaddingBottom() * 2;

        // Sums what the bottom gradient must cover: the visible bottom views in the overlay case,
        // then the title in either case.
        int actionBarHeight = 0;
        if (this.serviceInfo.getVisibility() != View.GONE) {
            serviceInfo.measure(
                    MeasureSpec.makeMeasureSpec(canvasWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(canvasHeight, MeasureSpec.AT_MOST)
            );
        }
        if (this.smallAttribution.getVisibility() != View.GONE) {
            smallAttribution.measure(
                    MeasureSpec.makeMeasureSpec(canvasWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(canvasHeight, MeasureSpec.AT_MOST)
            );
        }
        if (this.itemActionBar.getVisibility() != View.GONE) {
            itemActionBar.measure(
                    MeasureSpec.makeMeasureSpec(canvasWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(canvasHeight, MeasureSpec.AT_MOST)
            );
        }
        if (this.socialAttribution.getVisibility() != View.GONE) {
            socialAttribution.measure(
                    MeasureSpec.makeMeasureSpec(canvasWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(canvasHeight, MeasureSpec.AT_MOST)
            );
        }

        // Float division, so a zero height gives Infinity or NaN instead of throwing.
        final float cellAspect = (float) canvasWidth / canvasHeight;
        // item is read here, so bind must have run before the first measure.
        final Image itemImage = item.getImage();
        if (itemImage != null) {
            final float imageAspect = (float) itemImage.original_width / itemImage.original_height;
            // The test is one-sided, so any image narrower than the cell qualifies. Example: a
            // 1080x1500 cell gives 0.72; an 800x1200 image (0.67) gives -0.05, so overlay; a
            // 1600x900 image (1.78) gives 1.06, so no overlay unless fullBleed.
            imageOverlay = imageAspect - cellAspect < 0.4f;
            imageOverlay = imageOverlay || fullBleed;
        } else {
            imageOverlay = false;
        }

        // All four are inverted together when text sits over the image or setInverted(true) was
        // called.
        serviceInfo.setInverted(imageOverlay || inverted);
        smallAttribution.setInverted(imageOverlay || inverted);
        itemActionBar.setInverted(imageOverlay || inverted);
        socialAttribution.setInverted(imageOverlay || inverted);

        if (imageOverlay) {
            // Overlay case: the image fills the content area exactly and the bottom gradient is
            // shown.
            image.measure(
                    MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY)
            );

            bottomGradient.setVisibility(View.VISIBLE);

            if (smallAttribution.getVisibility() != View.GONE) {
                actionBarHeight += smallAttribution.getMeasuredHeight();
            }
            if (itemActionBar.getVisibility() != View.GONE) {
                actionBarHeight += itemActionBar.getMeasuredHeight();
            }
            if (socialAttribution.getVisibility() != View.GONE) {
                actionBarHeight += socialAttribution.getMeasuredHeight();
            }

            if (this.serviceInfo.getVisibility() != View.GONE) {
                topGradient.setVisibility(View.VISIBLE);

                // Example: a 40 px service info gives a 60 px top gradient, plus
                // full_bleed_top_padding when fullBleed so it still covers the shifted view.
                int topGradientHeight = (int) (serviceInfo.getMeasuredHeight() * 1.5);
                if (fullBleed) {
                    topGradientHeight += getResources().getDimensionPixelSize(R.dimen.full_bleed_top_padding);
                }

                topGradient.measure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(topGradientHeight, MeasureSpec.EXACTLY)
                );
            }
        } else {
            // height taken by the attribution views, the image gets the rest
            int attributionHeight = 0;
            if (this.serviceInfo.getVisibility() != View.GONE) {
                attributionHeight += serviceInfo.getMeasuredHeight();
            }
            if (smallAttribution.getVisibility() != View.GONE) {
                attributionHeight += smallAttribution.getMeasuredHeight();
            }
            if (itemActionBar.getVisibility() != View.GONE) {
                attributionHeight += itemActionBar.getMeasuredHeight();
            }
            if (socialAttribution.getVisibility() != View.GONE) {
                attributionHeight += socialAttribution.getMeasuredHeight();
            }

            // Non-overlay case: the image keeps the parent width spec and may use at most the
            // content height minus the attribution heights, e.g. 1500 - 300 = 1200 px.
            int imageWidthSpec = widthMeasureSpec;
            int imageHeightSpec = MeasureSpec.makeMeasureSpec(
                    contentHeight - attributionHeight,
                    MeasureSpec.AT_MOST
            );
            image.measure(imageWidthSpec, imageHeightSpec);
            textHeight -= serviceInfo.getMeasuredHeight();
        }

        if (title.getVisibility() == View.VISIBLE) {
            title.measure(
                    MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.AT_MOST)
            );

            actionBarHeight += title.getMeasuredHeight();
        }

        if (bottomGradient.getVisibility() != View.GONE) {
            // The gradient is 1.5 times the covered height: 200 px of bars and title gives 300 px.
            int bottomGradientHeight = (int) (actionBarHeight * 1.5);
            bottomGradient.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(bottomGradientHeight, MeasureSpec.EXACTLY)
            );
        }

        if (this.videoButton != null) {
            // AT_MOST lets the play button take its own drawable size, capped by the content area.
            this.videoButton.measure(
                    MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST)
            );
        }

        this.setMeasuredDimension(canvasWidth, canvasHeight);
    }

    /**
     * Bottom views are stacked upward from contentHeight in the order small attribution, action
     * bar, social attribution; the title sits bottomMargin above the topmost one.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int contentHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        int contentLeft = getPaddingLeft();
        int contentTop = getPaddingTop();

        int serviceInfoTop = contentTop;
        // Shifting the service info down by full_bleed_top_padding matches the extra height given
        // to the top gradient in onMeasure.
        if (fullBleed) {
            serviceInfoTop += getResources().getDimensionPixelSize(R.dimen.full_bleed_top_padding);
        }

        int bottomMargin = this.bottomMargin;

        // Computed even when the service info is GONE; it is the floor for the image top below.
        int serviceInfoBottom = serviceInfoTop + serviceInfo.getMeasuredHeight();
        if (this.serviceInfo.getVisibility() != View.GONE) {
            serviceInfo.layout(0, serviceInfoTop, serviceInfo.getMeasuredWidth(), serviceInfoBottom);
        }

        int actionBarTop = contentHeight;
        if (smallAttribution.getVisibility() != View.GONE) {
            actionBarTop -= smallAttribution.getMeasuredHeight();
            smallAttribution.layout(0, actionBarTop, smallAttribution.getMeasuredWidth(), actionBarTop + smallAttribution.getMeasuredHeight());
        }
        if (itemActionBar.getVisibility() != View.GONE) {
            actionBarTop -= itemActionBar.getMeasuredHeight();
            itemActionBar.layout(0, actionBarTop, itemActionBar.getMeasuredWidth(), actionBarTop + itemActionBar.getMeasuredHeight());
        }
        if (socialAttribution.getVisibility() != View.GONE) {
            actionBarTop -= socialAttribution.getMeasuredHeight();
            socialAttribution.layout(0, actionBarTop, socialAttribution.getMeasuredWidth(), actionBarTop + socialAttribution.getMeasuredHeight());
        }

        int captionBottom = actionBarTop - bottomMargin;

        int captionTop = captionBottom - title.getMeasuredHeight();

        if (!imageOverlay) {
            // Center the image vertically, with a minimum of the bottom of the serviceInfo
            int topOfImage = actionBarTop;
            if (title.getVisibility() != View.GONE) {
                topOfImage = captionTop;
            }
            // Centers the image between serviceInfoBottom and the caption top (or bar top when
            // there is no title), never above serviceInfoBottom. Example: 100 and 900 with a 600
            // px image gives 400 + 100 - 300 = 200; a 900 px image gives 50, raised to 100.
            topOfImage = (topOfImage - serviceInfoBottom) / 2 + serviceInfoBottom - image.getMeasuredHeight() / 2;
            if (topOfImage < serviceInfoBottom) {
                topOfImage = serviceInfoBottom;
            }
            image.layout(contentLeft, topOfImage, contentLeft + image.getMeasuredWidth(), topOfImage + image.getMeasuredHeight());
        } else {
            // Overlay case: image and top gradient both start at the content origin.
            image.layout(contentLeft, contentTop, contentLeft + image.getMeasuredWidth(), contentTop + image.getMeasuredHeight());
            topGradient.layout(contentLeft, contentTop, contentLeft + topGradient.getMeasuredWidth(), contentTop + topGradient.getMeasuredHeight());
        }

        if (title.getVisibility() == View.VISIBLE) {
            title.layout(horizontalPadding, captionTop, horizontalPadding + title.getMeasuredWidth(), captionBottom);
            // White text when the image reaches down to or past the title top, meaning the title
            // lies over the image; otherwise the image_title_text color.
            if (image.getBottom() >= title.getTop()) {
                title.setTextColor(getResources().getColor(R.color.text_white));
            } else {
                title.setTextColor(getResources().getColor(R.color.image_title_text));
            }
        }

        if (bottomGradient.getVisibility() == View.VISIBLE) {
            // The bottom gradient ends exactly at the image bottom and extends upward by its
            // measured height.
            bottomGradient.layout(0, image.getBottom() - bottomGradient.getMeasuredHeight(), bottomGradient.getMeasuredWidth(), image.getBottom());
        }

        if (this.videoButton != null) {
            // Centers the button on the image using measured sizes, since both were measured in
            // onMeasure.
            int videoLeft = this.image.getLeft() + (this.image.getMeasuredWidth() / 2 - this.videoButton.getMeasuredWidth() / 2);
            int videoTop = (this.image.getTop() + this.image.getMeasuredHeight() / 2 - this.videoButton.getMeasuredHeight() / 2);
            this.videoButton.layout(videoLeft, videoTop, videoLeft + this.videoButton.getMeasuredWidth(), videoTop + this.videoButton.getMeasuredHeight());
        }
    }

    /**
     * Forwarding to this view's own performClick makes a tap on the image or play button count as
     * a tap on the whole item.
     */
    @Override
    public void onClick(View v) {
        performClick();
    }


    /**
     * Returns whether this view's long-click handling consumed the event.
     */
    @Override
    public boolean onLongClick(View v) {
        return performLongClick();
    }
}
