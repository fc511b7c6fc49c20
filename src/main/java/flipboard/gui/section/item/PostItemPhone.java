/*
 * Measures and positions the child views of one feed item card inside a caller-supplied ViewGroup,
 * acting as that container's measure and layout delegate. findViews must run first to look up the
 * child views and inflate three attribution views, and bind then fills text, images and
 * attribution from a FeedItem. onMeasure attaches or detaches the attribution views by available
 * space, picks a PostItemPhone$Layout with chooseLayout unless setLayout already fixed one, sizes
 * the title font and measures each child. onLayout then places the children from those measured
 * sizes and the same layout value. The fields layout, layoutApplied and imageWidth carry over from
 * measure to layout and across passes, and onPageOffsetChanged starts or resets image loading.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.abtest.TopicTreatment;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageViewGroup;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLStaticTextView$BlockType;
import flipboard.gui.section.AttributionPublisher;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.SocialHelper;

import java.util.Collections;
import java.util.List;

/**
 * Wrapper for multiple views handling the display of one item card in a feed.
 */
public class PostItemPhone implements View.OnClickListener, View.OnLongClickListener, PostItemView.ItemLayout {
    /**
     * The ViewGroup whose children this object measures and lays out; click and long-click events
     * on the card's parts are forwarded to it.
     */
    public final ViewGroup container;
    /**
     * Cast from the constructor's Context, so that context must be a FlipboardActivity or the
     * constructor throws ClassCastException.
     */
    final FlipboardActivity activity;
    Section section;
    FeedItem feedItem;

    FLStaticTextView title;
    public FLStaticTextView excerpt;
    public FLImageViewGroup image;
    View bleedOverlay;
    View footerBar;
    FLLabelTextView imageAttribution;
    private Drawable imageBackground;
    AttributionSmall attributionSmall;
    AttributionServiceInfo serviceInfo;
    ItemActionBar actionBar;
    public AttributionPublisher publisher;
    /**
     * Null until setLayout runs; onMeasure fills it on its first pass through chooseLayout unless
     * a caller forced it earlier.
     */
    public PostItemPhone$Layout layout;
    /**
     * Set true by setLayout, both for a forced layout and for the one onMeasure picks, so later
     * measure passes keep the same layout instead of choosing again.
     */
    public boolean layoutApplied;
    private boolean useCroppedImages = false;
    /**
     * True while images have not been requested; onPageOffsetChanged sets it false when loading
     * starts and back to true when it replaces the image view.
     */
    private boolean imageReady = true;
    /**
     * Set true by bind only when the item has an image or an image credit; onMeasure and onLayout
     * read them to decide whether to measure and place the credit.
     */
    private boolean hasImage;
    private boolean hasImageAttribution;
    private boolean hasHeaderInset;
    /**
     * Captured in findViews so that the replacement image view built in onPageOffsetChanged gets
     * the same layout params and background as the original.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    /**
     * Medium spacing in pixels, read once in the constructor and used as the gap between stacked
     * children and as the unit for several insets.
     */
    private int spacing;
    /**
     * Zero means no forced width. Set by setImageWidth or stored by onMeasure after measuring the
     * image in the right-hand layouts, and when non-zero later passes measure the image to exactly
     * this width.
     */
    private int imageWidth;
    /**
     * When positive, onMeasure caps the height it works with at this value; zero or negative
     * leaves the measured height unchanged.
     */
    private int averageHeight;
    private boolean showTimeline;

    /**
     * Static helper taking the card as an argument; opens the social card for the bound item and
     * section, reporting the layout button as the navigation source.
     */
    static void openSocialCard(PostItemPhone phone) {
        SocialHelper.openSocialCard(phone.feedItem, phone.section, phone.activity, UsageEvent.SocialCardNavFrom.layout_button);
    }

    /**
     * Palette.generateAsync extracts the bitmap's colour palette off the main thread and hands the
     * result to the given listener, which is built around this card.
     */
    static void pickTopicColor(PostItemPhone phone, Bitmap bitmap) {
        Palette.generateAsync(bitmap, new PostItemPhoneTopicColorPicker(phone));
    }

    public PostItemPhone(Context context, ViewGroup container) {
        // Zero so the first IMAGE_RIGHT or IMAGE_RIGHT_FULL_HEIGHT measure pass chooses the width
        // itself instead of forcing one.
        imageWidth = 0;
        activity = (FlipboardActivity) context;
        this.container = container;
        spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_medium);
    }

    @Override
    public void onClick(View view) {
        // Forwards the click to the container so every part that uses this object as its listener
        // behaves like a click on the whole card.
        container.performClick();
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns whatever the container's long-click handling returns, so the event counts as
        // consumed only if the container consumed it.
        return container.performLongClick();
    }

    /**
     * Looks up the constituent views and inflates the attribution views.
     */
    @Override
    public final void findViews() {
        title = (FLStaticTextView) container.findViewById(R.id.card_title);
        excerpt = (FLStaticTextView) container.findViewById(R.id.card_excerpt);
        image = (FLImageViewGroup) container.findViewById(R.id.card_image);
        // Saved before anything else touches the image view, because onPageOffsetChanged later
        // removes this view and needs these to rebuild an equivalent one.
        imageLayoutParams = image.getLayoutParams();
        imageBackground = image.getBackground();
        bleedOverlay = container.findViewById(R.id.card_bleed_overlay);
        footerBar = container.findViewById(R.id.card_footer_bar);
        imageAttribution = (FLLabelTextView) container.findViewById(R.id.card_image_credit);

        // The three attribution views are inflated with no parent; onMeasure adds each one to the
        // container only when it has room, through attachChild and detachChild.
        serviceInfo = (AttributionServiceInfo) View.inflate(activity, R.layout.attribution_service_info, null);
        attributionSmall = (AttributionSmall) View.inflate(activity, R.layout.attribution_image, null);
        actionBar = (ItemActionBar) View.inflate(activity, R.layout.item_action_bar, null);

        // ButterKnife binds this object's annotated view fields from the container's hierarchy;
        // bind dereferences publisher, so findViews must run before bind.
        ButterKnife.inject(this, container);
    }

    /**
     * Sets whether the view is shown with a header inset above the service attribution.
     *
     * @param v true if the header inset is applied. Otherwise, false.
     */
    @Override
    public final void setHeaderInset(boolean v) {
        hasHeaderInset = v;
    }

    /**
     * Sets whether the layout algorithm may choose a full-bleed layout for large images.
     *
     * @param v true to allow it. Otherwise, false.
     */
    @Override
    public final void setShowTimeline(boolean v) {
        this.showTimeline = v;
    }

    /**
     * Sets whether the view container should use cropped images for the items it
     * holds.
     *
     * @param v true to crop images. Otherwise, false.
     */
    @Override
    public final void setUseCroppedImages(boolean v) {
        useCroppedImages = v;
    }

    @Override
    public final void bind(Section section, FeedItem feedItem) {
        // Stored for the measure, layout and click code; findViews must already have run, since
        // every view used below comes from it.
        this.feedItem = feedItem;
        this.section = section;

        String titleText = feedItem.getStrippedTitle();
        // A null title hides the title view; nothing in bind makes it visible again, so a reused
        // card keeps it hidden.
        if (titleText != null) {
            title.setText(titleText);
        } else {
            title.setVisibility(View.GONE);
        }

        feedItem.getPrimaryItem().getOriginal();

        // Falls back to the primary item's stripped text when the item has no excerpt; only when
        // both are null is the excerpt view hidden.
        String excerptText = feedItem.getStrippedExcerptText();
        if (excerptText == null) {
            excerptText = feedItem.getPrimaryItem().getStrippedText();
        }
        if (excerptText != null) {
            excerpt.setTextAndLanguage(excerptText, feedItem.language);
        } else {
            excerpt.setVisibility(View.GONE);
        }

        if (feedItem.hasImage()) {
            hasImage = true;
            if (feedItem.imageAttribution != null) {
                hasImageAttribution = true;
                // The credit is shown upper-cased; onMeasure later narrows it to the image width
                // if it measures wider.
                imageAttribution.setText(feedItem.imageAttribution.toUpperCase());
                imageAttribution.setVisibility(View.VISIBLE);
            }


            List<Image> imageList;
            // With cropped images the item is asked for croppable images with the argument 4;
            // otherwise the list holds just the item's main image.
            if (useCroppedImages) {
                imageList = feedItem.getCroppableImages(4);
            } else {
                imageList = Collections.singletonList(feedItem.getImage());
            }

            // An empty list leaves the image view as it was, while an item without an image hides
            // the image view altogether.
            if (imageList.size() > 0) {
                image.setImages(imageList, this,
                        this
                );
            }
        } else {
            image.setVisibility(View.GONE);
        }

        // All three attribution views are bound even though onMeasure later attaches only some of
        // them to the container.
        attributionSmall.bind(section, feedItem);
        serviceInfo.bind(section, feedItem);
        actionBar.bind(section, feedItem);
        attributionSmall.setOnClickListener(new PostItemPhoneAttributionClick(this));


        publisher.bind(section, feedItem);
        // The publisher's time span is hidden when the service info view is visible and the item
        // does not hide its timeline date.
        if (serviceInfo.getVisibility() == View.VISIBLE && !feedItem.hideTimelineDate()) {
            publisher.setTimeSpanVisible(false);
        }

        // Flip button click handlers
        for (View v : new View[]{
                attributionSmall, actionBar
        }) {
            // Both attributionSmall and actionBar are expected to contain a view with this id;
            // findViewById returns null otherwise and the next call would throw.
            View flipButton = v.findViewById(R.id.flip_button);
            flipButton.setOnClickListener(new PostItemPhoneFlipClick(this, section, feedItem));
        }
    }

    /**
     * @return FeedItem that is currently assigned by bind().
     */
    @Override
    public final FeedItem getFeedItem() {
        return feedItem;
    }

    @Override
    public final int getImageWidth() {
        return imageWidth;
    }

    /**
     * Force an image width rather than allow the layout algorithm to choose it.
     *
     * @param v the width of the image view component within the cell
     */
    @Override
    public final void setImageWidth(int v) {
        imageWidth = v;
    }

    @Override
    public final PostItemPhone$Layout getLayout() {
        return layout;
    }

    /**
     * Force a layout style rather than allow the layout algorithm to choose using
     * available view space and component dimensions.
     *
     * @param l the forced layout
     */
    public final void setLayout(PostItemPhone$Layout l) {
        // Marking the layout as applied stops onMeasure from choosing one from the available
        // space; the view states are updated at once.
        layout = l;
        layoutApplied = true;
        updateLayout();
    }

    /**
     * Update the view states to reflect the current layout and inversion status
     */
    private void updateLayout() {
        // FULL_BLEED shows the overlay, hides the excerpt, inverts visible attribution bars and
        // turns the title white; every other layout reverses these.
        bleedOverlay.setVisibility(layout == PostItemPhone$Layout.FULL_BLEED ? View.VISIBLE : View.GONE);
        excerpt.setVisibility(layout == PostItemPhone$Layout.FULL_BLEED ? View.GONE : View.VISIBLE);
        if (attributionSmall.getVisibility() == View.VISIBLE) {
            attributionSmall.setInverted(layout == PostItemPhone$Layout.FULL_BLEED);
        }
        if (serviceInfo.getVisibility() == View.VISIBLE) {
            serviceInfo.setInverted(layout == PostItemPhone$Layout.FULL_BLEED);
            actionBar.setInverted(layout == PostItemPhone$Layout.FULL_BLEED);
        }
        title.setTextColor(layout == PostItemPhone$Layout.FULL_BLEED ? container.getResources().getColor(R.color.text_white)
                : container.getResources().getColor(R.color.image_title_text));

        // Any layout but IMAGE_RIGHT clears the excerpt's text block, which only the IMAGE_RIGHT
        // measure path sets.
        if (layout != PostItemPhone$Layout.IMAGE_RIGHT) {
        	/* Clear block bound text from the last layout pass */
            excerpt.setBlock(null, 0, 0);
        } else if (layout != PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            imageAttribution.setVisibility(View.GONE);
        }

        // The image view is visible for every layout except NO_IMAGE.
        if (layout != PostItemPhone$Layout.NO_IMAGE) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        // Schedules a new measure and layout pass so the changed visibility, colours and blocks
        // take effect.
        container.requestLayout();
    }

    /**
     * custom onMeasure that tries to account for additional subviews
     * that aren't managed by a stack layout.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image's natural pixel size, or zero for both when the item has none; later
        // arithmetic divides by these values.
        Image img = feedItem.getImage();
        int imageWidth = img != null ? img.original_width : 0;
        int imageHeight = img != null ? img.original_height : 0;

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // The average height caps the working height, e.g. a 900 px spec with averageHeight 600
        // measures as if only 600 px were available.
        if (averageHeight > 0) {
            height = Math.min(height, averageHeight);
        }
        int availableWidth = width - container.getPaddingLeft() - container.getPaddingRight();
        int availableHeight = height - container.getPaddingTop() - container.getPaddingBottom();
        // Sizes are also kept in density-independent units, e.g. 720 px at density 2 gives 360; a
        // density of zero or below leaves them in pixels.
        final float density = activity.getResources().getDisplayMetrics().density;
        float fHeight, fWidth;
        if (density > 0) {
            fHeight = availableHeight / density;
            fWidth = availableWidth / density;
        } else {
            fHeight = availableHeight;
            fWidth = availableWidth;
        }

        // The service info bar is attached only when it has attribution, the card height in dp
        // exceeds AttributionServiceInfo.defaultWidth and the width is over 300 dp.
        boolean hasServiceInfo = serviceInfo.hasAttribution() && (int) (height / density) > AttributionServiceInfo.defaultWidth && fWidth > 300;
        // For items whose service equals this fixed string, the service info view is attached even
        // when the space checks above fail.
        boolean hasFactivaDisclaimer = "factiva".equals(feedItem.service);
        if (hasServiceInfo || hasFactivaDisclaimer) {
            attachChild(serviceInfo);
            serviceInfo.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST)
            );
        } else {
            detachChild(serviceInfo);
        }

        // With service info attached, the action bar takes the small attribution's place;
        // otherwise the small attribution is attached only if its title or flip button is visible.
        if (hasServiceInfo) {
            attachChild(actionBar);
            actionBar.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST)
            );
            detachChild(attributionSmall);
        } else {
            detachChild(actionBar);

            boolean hasUtilityView = attributionSmall.titleTextView.getVisibility() == View.VISIBLE;
            hasUtilityView |= attributionSmall.flipButton.getVisibility() == View.VISIBLE;

            if (hasUtilityView) {
                attachChild(attributionSmall);
                attributionSmall.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(availableHeight,
                                MeasureSpec.AT_MOST
                        )
                );
            } else {
                detachChild(attributionSmall);
            }
        }

        // The publisher is removed below 140 dp of height, or when the item has no referred-by
        // items while the small attribution is attached; no code in this class adds it back.
        if (fHeight < 140 || (!feedItem.hasReferredByItems() && attributionSmall.getParent() != null)) {
            detachChild(publisher);
        }

        // Space the publisher takes below the text: its height plus one spacing, or zero when it
        // is detached.
        int bottomInset = 0;
        if (publisher.getParent() != null) {
            publisher.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth,
                            MeasureSpec.EXACTLY
                    ), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST)
            );
            bottomInset = publisher.getMeasuredHeight() + spacing;
        }
        // Starts from the full height, not the padded height, minus every attached bar, e.g. 800 −
        // (60 + 16) − 100 = 624 with a 60 px publisher and a 100 px small attribution.
        int bottomAvailableHeight = height;
        bottomAvailableHeight -= bottomInset;
        if (attributionSmall.getParent() != null) {
            bottomAvailableHeight -= attributionSmall.getMeasuredHeight();
        }
        if (serviceInfo.getParent() != null) {
            bottomAvailableHeight -= serviceInfo.getMeasuredHeight();
        }
        if (actionBar.getParent() != null) {
            bottomAvailableHeight -= actionBar.getMeasuredHeight();
        }

        if (!layoutApplied) {
            // Only the first pass picks the layout, from the padded width and the height left
            // after the bars; setLayout then sets layoutApplied so later passes keep it.
            setLayout(chooseLayout(availableWidth, bottomAvailableHeight, feedItem, hasHeaderInset, showTimeline, useCroppedImages));
            updateLayout();
        }

        // FULL_BLEED inversion is applied again here, testing attachment rather than visibility,
        // because the attach and detach steps above may have changed which bars are present.
        if (layout == PostItemPhone$Layout.FULL_BLEED) {
            bleedOverlay.setVisibility(View.VISIBLE);
            if (attributionSmall.getParent() != null) {
                attributionSmall.setInverted(true);
            }
            if (serviceInfo.getParent() != null) {
                serviceInfo.setInverted(true);
            }
            if (actionBar.getParent() != null) {
                actionBar.setInverted(true);
            }
            title.setTextColor(container.getResources().getColor(R.color.text_white));
        }

        if (layout == PostItemPhone$Layout.NO_IMAGE || layout == PostItemPhone$Layout.IMAGE_RIGHT) {
            // These two layouts also give up the top padding from the height left for content,
            // never going below zero.
            bottomAvailableHeight = Math.max(0, bottomAvailableHeight - container.getPaddingTop());
        }

        // imageWidth here is the local natural image width declared above and hides the field; the
        // field is always written as this.imageWidth.
        if (imageWidth > 0) {
            if (layout == PostItemPhone$Layout.IMAGE_TOP) {
                if (hasImageAttribution) {
                    // The credit may take at most half the remaining height, and its height comes
                    // off the space left for the image.
                    imageAttribution.measure(
                            MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(bottomAvailableHeight / 2, MeasureSpec.AT_MOST)
                    );
                    bottomAvailableHeight -= imageAttribution.getMeasuredHeight();
                    bottomAvailableHeight = Math.max(0, bottomAvailableHeight);
                }

                int imageMaxHeight = bottomAvailableHeight;
                if (useCroppedImages) {
                    // Cropped images leave 100 dp for text below the image, e.g. 200 px at density
                    // 2.
                    imageMaxHeight -= (int) (100 * density);
                }
                image.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                imageMaxHeight, MeasureSpec.AT_MOST));
                // A credit wider than the measured image is measured again at most the image's
                // width, keeping its height.
                if (imageAttribution.getMeasuredWidth() > image.getMeasuredWidth()) {
                    imageAttribution.measure(
                            MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(imageAttribution.getMeasuredHeight(), MeasureSpec.EXACTLY)
                    );
                }

                bottomAvailableHeight -= image.getMeasuredHeight();
                bottomAvailableHeight = Math.max(0, bottomAvailableHeight);
            }
        }


        int titleLength = feedItem.title != null ? feedItem.title.length() : 0;

        // Height in dp left for text: the whole dp height, less the measured image for IMAGE_TOP.
        float effectiveImageHeight = fHeight;
        if (layout == PostItemPhone$Layout.IMAGE_TOP) {
            effectiveImageHeight -= image.getMeasuredHeight() / density;
        }

        /*
         *         Minimum view to trigger smaller font
		 */
        final float MIN_REDUCED_TITLE_HEIGHT_WITH_IMAGE = 250;
        final float MIN_REDUCED_TITLE_HEIGHT_NO_IMAGE = 130;

        /*
         * Approximate Minimum number of characters guaranteed to fit regular font
		 */
        final int NUM_REGULAR_CHARS = 100;

        // Title size tiers: any layout but NO_IMAGE gets xsmall under 300 dp of width or under 130
        // dp of effective height; then small under 300 dp wide, under 250 dp tall or over 100
        // characters; large above 500 dp wide and 250 dp tall with under 60 characters; medium
        // otherwise.
        boolean showSmallTitle = layout != PostItemPhone$Layout.NO_IMAGE;
        if ((showSmallTitle && (fWidth < 300 || effectiveImageHeight < MIN_REDUCED_TITLE_HEIGHT_NO_IMAGE))) {
            // For example IMAGE_TOP at 360 × 600 dp with a 300 dp image leaves 300 dp, so a
            // 50-character title skips xsmall and small and, being only 360 dp wide, gets medium.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getResources().getDimensionPixelSize(R.dimen.post_title_size_xsmall)
            );
        } else if (fWidth < 300 || fHeight < MIN_REDUCED_TITLE_HEIGHT_WITH_IMAGE || titleLength > NUM_REGULAR_CHARS) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getResources().getDimensionPixelSize(R.dimen.post_title_size_small)
            );
        } else if (fWidth > 500 && fHeight > MIN_REDUCED_TITLE_HEIGHT_WITH_IMAGE && titleLength < NUM_REGULAR_CHARS
                * 3 / 5) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getResources().getDimensionPixelSize(R.dimen.post_title_size_large)
            );
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getResources().getDimensionPixelSize(R.dimen.post_title_size_medium)
            );
        }

        if (layout == PostItemPhone$Layout.FULL_BLEED) {
            // In FULL_BLEED the image fills the whole card exactly, padding included, and the
            // other views are drawn over it.
            image.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );

            int footerHeight = 0;
            if (serviceInfo.getParent() != null) {
                footerHeight += serviceInfo.getMeasuredHeight();
                // The footer bar covers the service info and the header inset, plus six spacings,
                // e.g. 80 + 6 × 16 = 176 px with no inset.
                if (hasHeaderInset) {
                    footerHeight += container.getResources().getDimensionPixelSize(R.dimen.full_bleed_top_padding);
                }
            }

            if (footerHeight > 0) {
                footerHeight += spacing * 6;
                footerBar.setVisibility(View.VISIBLE);
                footerBar.measure(
                        MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY)
                );
            } else {
                footerBar.setVisibility(View.GONE);
            }

            if (title.getVisibility() == View.VISIBLE) {
                title.measure(
                        MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(bottomAvailableHeight,
                                MeasureSpec.AT_MOST
                        )
                );
                // The title's height comes off the remaining space, never going below zero.
                bottomAvailableHeight = Math.max(0, bottomAvailableHeight - title.getMeasuredHeight());

            }

            // The overlay's height covers the title, six spacings and any bottom bar; onLayout
            // pins its bottom to the image's bottom edge.
            bottomInset = title.getMeasuredHeight();
            bottomInset += spacing * 6;
            if (attributionSmall.getParent() != null) {
                bottomInset += attributionSmall.getMeasuredHeight();
            }
            if (actionBar.getParent() != null) {
                bottomInset += actionBar.getMeasuredHeight();
            }

            bleedOverlay.measure(
                    MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottomInset, MeasureSpec.EXACTLY)
            );
        } else if (title.getVisibility() == View.VISIBLE && layout != PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            title.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottomAvailableHeight, MeasureSpec.AT_MOST)
            );
            bottomAvailableHeight = Math.max(0, bottomAvailableHeight - title.getMeasuredHeight());
        }

        // One spacing is kept below the title before the image or excerpt is sized.
        bottomAvailableHeight = Math.max(0, bottomAvailableHeight - spacing);

        if (layout == PostItemPhone$Layout.IMAGE_RIGHT) {
            // IMAGE_RIGHT starts from half the padded width with the aspect height, e.g. 640 / 2 =
            // 320 wide for an 800 × 600 image gives 320 × 600 / 800 = 240 px tall.
            int w = availableWidth / 2;
            int imgHeight = w * imageHeight / imageWidth;
            int maxImageHeight = Math.max(0, bottomAvailableHeight - spacing);
            if (imgHeight > maxImageHeight) {
                // When the aspect height does not fit, the width is scaled to the allowed height,
                // e.g. 200 × 800 / 600 = 266; a forced this.imageWidth overrides it.
                int scaledWidth = maxImageHeight * imageWidth / imageHeight;
                if (this.imageWidth != 0) {
                    scaledWidth = this.imageWidth;
                }
                // A width of 100 px or less measures the image as 0 × 0, so it takes no space.
                if (scaledWidth > 100) {
                    int attributionHeight = 0;
                    if (hasImageAttribution) {
                        imageAttribution.measure(
                                MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.AT_MOST),
                                MeasureSpec.makeMeasureSpec(maxImageHeight, MeasureSpec.AT_MOST)
                        );

                        attributionHeight += imageAttribution.getMeasuredHeight();
                    }
                    // The image's height is exact: the allowed height minus the credit's height.
                    image.measure(
                            MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(maxImageHeight - attributionHeight, MeasureSpec.EXACTLY)
                    );
                    this.imageWidth = image.getMeasuredWidth();
                } else {
                    image.measure(
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }

            } else {
                // When the aspect height fits, the width is at most half the padded width, or
                // exactly the forced or stored width.
                int spec = MeasureSpec.AT_MOST;
                if (this.imageWidth != 0) {
                    w = this.imageWidth;
                    spec = MeasureSpec.EXACTLY;
                }

                if (hasImageAttribution) {
                    imageAttribution.measure(
                            MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(imgHeight, MeasureSpec.AT_MOST)
                    );
                }

                if (hasImageAttribution) {
                    image.measure(
                            MeasureSpec.makeMeasureSpec(w, spec),
                            MeasureSpec.makeMeasureSpec(imgHeight - imageAttribution.getMeasuredHeight(),
                                    MeasureSpec.EXACTLY
                            ));
                } else {
                    image.measure(
                            MeasureSpec.makeMeasureSpec(w, spec),
                            MeasureSpec.makeMeasureSpec(imgHeight, MeasureSpec.EXACTLY)
                    );
                }

                // Stored so later passes measure the image to exactly this width.
                this.imageWidth = image.getMeasuredWidth();

                if (hasImageAttribution && imageAttribution.getMeasuredWidth() > image.getMeasuredWidth()) {
                    imageAttribution.measure(
                            MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(imgHeight, MeasureSpec.AT_MOST)
                    );
                }
            }

            if (excerpt.getVisibility() == View.VISIBLE) {

                // The excerpt wraps around a top-right block as wide as the padded width minus
                // image and spacing, e.g. 240 + 16 + 30 = 286 px tall with a 30 px credit, less 76
                // px when a 60 px publisher is attached.
                int bottomImageInset = image.getMeasuredHeight() + spacing;
                if (hasImageAttribution) {
                    bottomImageInset += imageAttribution.getMeasuredHeight();
                }

                if (publisher.getParent() != null) {
                    bottomImageInset -= publisher.getMeasuredHeight() + spacing;
                }
                excerpt.setBlock(FLStaticTextView$BlockType.TOP_RIGHT,
                        availableWidth - image.getMeasuredWidth() - spacing,
                        bottomImageInset
                );
                excerpt.measure(
                        MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(maxImageHeight,
                                MeasureSpec.AT_MOST
                        )
                );
                maxImageHeight = Math.max(0, maxImageHeight - excerpt.getMeasuredHeight());
            }


            // The publisher is measured again to fit beside the image: full width minus the image
            // and three spacings, keeping its earlier height.
            if (layout == PostItemPhone$Layout.IMAGE_RIGHT && publisher.getParent() != null) {
                publisher.measure(
                        MeasureSpec.makeMeasureSpec(
                                width - image.getMeasuredWidth() - 3 * spacing,
                                MeasureSpec.EXACTLY
                        ), MeasureSpec.makeMeasureSpec(publisher.getMeasuredHeight(), MeasureSpec.EXACTLY)
                );
            }
        } else {
            if (layout == PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                // IMAGE_RIGHT_FULL_HEIGHT gives the image the padded height minus every attached
                // bar, e.g. 700 − 100 = 600 px.
                int imageAttributionHeight = availableHeight;
                if (attributionSmall.getParent() != null) {
                    imageAttributionHeight -= attributionSmall.getMeasuredHeight();
                }
                if (serviceInfo.getParent() != null) {
                    imageAttributionHeight -= serviceInfo.getMeasuredHeight();
                }
                if (actionBar.getParent() != null) {
                    imageAttributionHeight -= actionBar.getMeasuredHeight();
                }
                // chooseLayout returns this layout only for an item whose image has non-zero width
                // and height; a forced layout needs the same, since original_height is a divisor
                // below.
                Image bestImage = feedItem.getImage();

                // Aspect width for that height, capped at two-fifths of the padded width, e.g. a
                // 400 × 800 image at 600 px gives 300, capped to 256 when the width is 640.
                int scaledWidth = bestImage.original_width * imageAttributionHeight / bestImage.original_height;
                int maxImageWidth = availableWidth;
                maxImageWidth *= 2;
                maxImageWidth /= 5;
                scaledWidth = Math.min(scaledWidth, maxImageWidth);
                int imageMeasureWidth = scaledWidth;
                int spec = MeasureSpec.AT_MOST;
                if (this.imageWidth != 0) {
                    imageMeasureWidth = this.imageWidth;
                    spec = MeasureSpec.EXACTLY;
                }

                // As with IMAGE_RIGHT, a width of 100 px or less collapses the image to zero size.
                if (imageMeasureWidth > 100) {
                    image.measure(
                            MeasureSpec.makeMeasureSpec(imageMeasureWidth, spec),
                            MeasureSpec.makeMeasureSpec(imageAttributionHeight, MeasureSpec.EXACTLY)
                    );
                } else {
                    image.measure(
                            MeasureSpec.makeMeasureSpec(0, spec),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
                    );
                }
                this.imageWidth = image.getMeasuredWidth();

                // The title is shrunk to xsmall here too when the width left beside the image is
                // under 300 or the effective height is under 130.
                int minTitleWidth = (int) (fWidth - this.imageWidth - spacing);
                if (minTitleWidth < 300 || effectiveImageHeight < MIN_REDUCED_TITLE_HEIGHT_NO_IMAGE) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            activity.getResources().getDimensionPixelSize(R.dimen.post_title_size_xsmall)
                    );
                }

                // Narrows the text column so the title and excerpt measured next sit left of the
                // image.
                availableWidth -= image.getMeasuredWidth() + spacing;

                if (title.getVisibility() == View.VISIBLE) {
                    title.measure(
                            MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(bottomAvailableHeight, MeasureSpec.AT_MOST)
                    );
                    bottomAvailableHeight = Math.max(0, bottomAvailableHeight - title.getMeasuredHeight());
                }

                // The publisher's width beside the image is the full width minus the image and
                // three spacings, keeping its earlier height.
                if (publisher.getParent() != null) {
                    publisher.measure(
                            MeasureSpec.makeMeasureSpec(
                                    width - this.imageWidth - 3 * spacing,
                                    MeasureSpec.EXACTLY
                            ), MeasureSpec.makeMeasureSpec(publisher.getMeasuredHeight(), MeasureSpec.EXACTLY)
                    );
                }

            }

            // A further spacing is reserved, and the excerpt may use at most what is left.
            bottomAvailableHeight = Math.max(0, bottomAvailableHeight - spacing);

            if (excerpt.getVisibility() == View.VISIBLE) {
                excerpt.measure(
                        MeasureSpec.makeMeasureSpec(availableWidth,
                                MeasureSpec.AT_MOST
                        ), MeasureSpec.makeMeasureSpec(bottomAvailableHeight, MeasureSpec.AT_MOST)
                );
            }
        }
    }

    @Override
    public final void onLayout(int left, int top, int right, int bottom) {
        // Child positions are relative to the container, so only the size is taken from the
        // arguments; the bars are placed first because the layout-specific code reads bottomH.
        int w = right - left;
        int h = bottom - top;

        int contentLeft = container.getPaddingLeft();
        int contentTop = container.getPaddingTop();

        //
        // Attribution views first
        //

        int bottomH = h;
        if (attributionSmall.getParent() != null) {
            // The small attribution sits flush with the bottom edge, and bottomH moves up to its
            // top.
            int aTop = h - attributionSmall.getMeasuredHeight();
            attributionSmall.layout(0, aTop, attributionSmall.getMeasuredWidth(), h);
            bottomH = aTop;
        }
        if (serviceInfo.getVisibility() != View.GONE) {
            int t = 0;
            // Service info sits at the top, moved down by full_bleed_top_padding when a header
            // inset is set.
            if (hasHeaderInset) {
                t += container.getResources().getDimensionPixelSize(R.dimen.full_bleed_top_padding);
            }
            serviceInfo.layout(0, t, serviceInfo.getMeasuredWidth(), t + serviceInfo.getMeasuredHeight());
        }
        if (actionBar.getVisibility() != View.GONE) {
            // The action bar sits above bottomH and stretches down to the bottom edge; onMeasure
            // never attaches it together with the small attribution.
            bottomH -= actionBar.getMeasuredHeight();
            actionBar.layout(0, bottomH, actionBar.getMeasuredWidth(), h);
        }

        //
        // Lay out the remaining views according to the layout
        //
        if (layout == PostItemPhone$Layout.IMAGE_TOP) {
            // IMAGE_TOP stacks top-down: the image below the service info, the credit under the
            // image, then title, publisher and excerpt, each gap one spacing.
            int imageTop = 0;
            if (serviceInfo.getParent() != null) {
                imageTop += serviceInfo.getMeasuredHeight();
            }
            int childLeft = 0;
            int childRight = childLeft + image.getMeasuredWidth();
            top = imageTop;
            bottom = top + image.getMeasuredHeight();
            image.layout(childLeft, top, childRight, bottom);
            top = bottom;
            if (hasImageAttribution) {
                // The credit is right-aligned to the image, e.g. 720 − 200 − 24 = 496 for a 720 px
                // image, a 200 px credit and 24 px of left padding.
                childLeft = 0 + image.getMeasuredWidth() - imageAttribution.getMeasuredWidth() - container.getPaddingLeft();
                childRight = childLeft + imageAttribution.getMeasuredWidth();
                bottom = top + imageAttribution.getMeasuredHeight();
                imageAttribution.layout(childLeft, top, childRight, bottom);
                top = bottom;
            }

            top += spacing;
            if (title.getVisibility() == View.VISIBLE) {
                left = contentLeft;
                right = left + title.getMeasuredWidth();
                bottom = top + title.getMeasuredHeight();
                title.layout(left, top, right, bottom);
                top = bottom + spacing;
            }

            if (publisher.getParent() != null) {
                left = contentLeft;
                right = left + publisher.getMeasuredWidth();
                bottom = top + publisher.getMeasuredHeight();
                publisher.layout(left, top, right, bottom);
                top = bottom + spacing;
            }

            if (excerpt.getVisibility() == View.VISIBLE) {
                left = contentLeft;
                right = left + excerpt.getMeasuredWidth();
                bottom = top + excerpt.getMeasuredHeight();
                excerpt.layout(left, top, right, bottom);
                bottom = top + excerpt.getMeasuredHeight();
            }
        } else if (layout == PostItemPhone$Layout.FULL_BLEED) {
            int imageLeft = 0;
            int imageRight = imageLeft + image.getMeasuredWidth();
            // In FULL_BLEED the image covers the card from the top-left corner, and the footer bar
            // is drawn over its top from the top edge down.
            image.layout(imageLeft, 0, imageRight, image.getMeasuredHeight());

            if (footerBar.getVisibility() != View.GONE) {
                left = 0;
                int footerRight = left + footerBar.getMeasuredWidth();
                int footerBottom = 0 + footerBar.getMeasuredHeight();
                footerBar.layout(left, 0, footerRight, footerBottom);
            }

            top = image.getMeasuredHeight();

            int overlayLeft = 0;
            int overlayRight = overlayLeft + image.getMeasuredWidth();
            int overlayBottom = top;
            // The overlay's bottom lines up with the image's bottom, and it extends up by the
            // height measured in onMeasure.
            int overlayTop = overlayBottom - bleedOverlay.getMeasuredHeight();
            bleedOverlay.layout(overlayLeft, overlayTop, overlayRight, overlayBottom);

            // The credit's top sits one spacing above the image bottom; afterwards the mark moves
            // up by the credit's height for the title.
            int attrMarginBottom = top - spacing;
            if (hasImageAttribution) {
                int attrRight = image.getMeasuredWidth() + contentLeft;
                int attrLeft = attrRight - imageAttribution.getMeasuredWidth();

                attrRight = attrLeft + imageAttribution.getMeasuredWidth();

                int attrBottom = attrMarginBottom + imageAttribution.getMeasuredHeight();

                imageAttribution.layout(attrLeft, attrMarginBottom, attrRight, attrBottom);
                attrMarginBottom -= imageAttribution.getMeasuredHeight();
            }

            if (title.getVisibility() == View.VISIBLE) {
                top = spacing;
                // The title ends at that mark when a non-inverted small attribution is attached,
                // otherwise one spacing above bottomH, e.g. 1100 − 16 − 120 = 964.
                if (attributionSmall.getParent() != null && !attributionSmall.inverted) {
                    top = attrMarginBottom - title.getMeasuredHeight();
                } else {
                    top = bottomH - top - title.getMeasuredHeight();
                }

                left = contentLeft;
                int titleRight = left + title.getMeasuredWidth();
                int titleBottom = top + title.getMeasuredHeight();
                title.layout(left, top, titleRight, titleBottom);
            }

            int headerImageBottom = image.getMeasuredHeight();
        } else if (layout == PostItemPhone$Layout.IMAGE_RIGHT || layout == PostItemPhone$Layout.NO_IMAGE) {
            // The bottom limit for IMAGE_RIGHT and NO_IMAGE is the card height less any visible
            // bottom bars.
            int marginLeftBottom = h;
            if (attributionSmall.getVisibility() != View.GONE) {
                marginLeftBottom -= attributionSmall.getMeasuredHeight();
            }
            if (actionBar.getVisibility() != View.GONE) {
                marginLeftBottom -= actionBar.getMeasuredHeight();
            }

            // Height above the excerpt: one spacing, the attached service info, and the title plus
            // a spacing.
            int titleMarginBottom = spacing;

            if (serviceInfo.getParent() != null) {
                titleMarginBottom += serviceInfo.getMeasuredHeight();
            }
            if (title.getVisibility() != View.GONE) {
                titleMarginBottom += title.getMeasuredHeight() + spacing;
            }

            // One more spacing is added when service info is gone and either the small attribution
            // is gone or the publisher is attached.
            if (serviceInfo.getVisibility() == View.GONE && (attributionSmall.getVisibility() == View.GONE || publisher.getParent() != null)) {
                titleMarginBottom += spacing;
            }

            int titleTop = spacing + excerpt.getMeasuredHeight();
            if (publisher.getParent() != null) {
                titleTop += publisher.getMeasuredHeight();
            }

            int rightShrink = 0;
            if (image.getVisibility() != View.GONE) {
                // The image column's height is the image height plus spacing, plus the credit and
                // another spacing when the credit is shown.
                rightShrink = image.getMeasuredHeight() + spacing;

                if (imageAttribution.getVisibility() != View.GONE) {
                    rightShrink += imageAttribution.getMeasuredHeight() + spacing;
                }
            }

            int titleAndExcerptHeight = titleMarginBottom + Math.max(rightShrink, titleTop);
            int actionBarHeight = marginLeftBottom;

            int extraSpace = actionBarHeight - titleAndExcerptHeight;
            // Because the two terms cancel, excerptBottom equals titleAndExcerptHeight minus one
            // spacing, e.g. 212 + max(256, 316) − 16 = 512 with a 300 px excerpt and a 240 px
            // image.
            int excerptBottom = actionBarHeight - (extraSpace) - spacing;

            top = excerptBottom - excerpt.getMeasuredHeight();
            left = contentLeft;
            right = left + excerpt.getMeasuredWidth();
            excerpt.layout(left, top, right, excerptBottom);

            if (publisher.getParent() != null) {
                // The publisher goes one spacing above the excerpt, and top moves up to it.
                top -= spacing + publisher.getMeasuredHeight();
                left = contentLeft;
                right = left + publisher.getMeasuredWidth();
                bottom = top + publisher.getMeasuredHeight();
                publisher.layout(left, top, right, bottom);
            }
            int excerptTop = top;

            int rightPaddingEdge = w - container.getPaddingRight();
            int imgLeft = rightPaddingEdge - image.getMeasuredWidth();

            top = excerptTop;
            bottom = excerptTop + image.getMeasuredHeight();

            int totalImageHeight = image.getMeasuredHeight() + imageAttribution.getMeasuredHeight();
            // When the image and credit are taller than the excerpt and the publisher is gone, the
            // image is bottom-aligned with the excerpt, raised by the credit and a spacing when
            // the credit shows; otherwise it is top-aligned with the excerpt.
            if (totalImageHeight > excerpt.getMeasuredHeight() && publisher.getVisibility() == View.GONE) {
                top = excerptBottom - image.getMeasuredHeight();
                if (imageAttribution.getVisibility() != View.GONE) {
                    top -= spacing + imageAttribution.getMeasuredHeight();
                    bottom = top + image.getMeasuredHeight();
                } else {
                    bottom = excerptBottom;
                }
            }

            // The title ends above whichever starts higher, the image or the excerpt, one spacing
            // apart unless the layout is NO_IMAGE with an empty excerpt.
            int bottomBounds = Math.min(top, excerptTop);
            if (layout != PostItemPhone$Layout.NO_IMAGE || excerpt.getMeasuredHeight() > 0) {
                bottomBounds -= spacing;
            }
            int topBounds = bottomBounds - title.getMeasuredHeight();

            if (imageAttribution.getVisibility() != View.GONE) {
                int imgCreditRight = imageAttribution.getMeasuredWidth() + imgLeft;
                // The credit spans from one spacing below the image down to the excerpt's bottom.
                imageAttribution.layout(imgLeft,
                        bottom + spacing,
                        imgCreditRight,
                        excerptBottom
                );
            }

            image.layout(imgLeft, top, rightPaddingEdge, bottom);
            title.layout(contentLeft, topBounds, contentLeft + title.getMeasuredWidth(), bottomBounds);
        } else if (layout == PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            top = contentTop;
            if (serviceInfo.getParent() != null) {
                top += serviceInfo.getMeasuredHeight();
            }
            // The image's right edge is one spacing in from the right argument and its top sits
            // below any service info; title, publisher and excerpt stack down from that same top
            // on the left.
            left = right - spacing;
            int imgLeft = left - image.getMeasuredWidth();
            bottom = top + image.getMeasuredHeight();
            image.layout(imgLeft, top, left, bottom);
            int textLeft = contentLeft;
            int textRight = textLeft + title.getMeasuredWidth();
            int textBottom = top + title.getMeasuredHeight();
            title.layout(textLeft, top, textRight, textBottom);
            top = textBottom + spacing;
            if (publisher.getParent() != null) {
                left = contentLeft;
                right = left + publisher.getMeasuredWidth();
                bottom = top + publisher.getMeasuredHeight();
                publisher.layout(left, top, right, bottom);
                top = bottom + spacing;
            }
            textBottom = top + excerpt.getMeasuredHeight();
            excerpt.layout(contentLeft, top, contentLeft + excerpt.getMeasuredWidth(), textBottom);
        }
    }

    @Override
    public final void onPageOffsetChanged(boolean left, int li) {
        // Must run on the UI thread, since it adds and removes views.
        FlipboardManager.checkUIThread("PostItemTablet:onPageOffsetChange");

        if (hasImage) {
            // A valid orientation starts loading images once per reset; the topic variant also
            // passes a listener built around this card.
            if (AndroidUtil.isValidOrientation(left, li)) {
                if (imageReady) {
                    imageReady = false;
                    if (TopicTreatment.isUseTopicVariant()) {
                        image.loadImages(new PostItemPhoneImageListener(this));
                    } else {
                        image.loadImages(null);
                    }
                }
            } else if (!imageReady) {
                // Leaving a valid orientation after loading replaces the image view with a new
                // FLImageViewGroup built from the activity and the old view, reusing the saved
                // background and layout params, and adds it at index 0 so it stays behind the
                // other children.
                imageReady = true;
                container.removeView(image);
                image = new FLImageViewGroup(activity, image);
                image.setBackgroundDrawable(imageBackground);
                container.addView(image, 0, imageLayoutParams);
            }
        }
    }

    @Override
    public final int getPreferredHeight() {
        // Sums padding, title and excerpt plus any attached small attribution or service info,
        // e.g. 48 + 100 + 200 + 80 = 428, then takes the image height instead if it is larger; it
        // reads the last measured sizes.
        int preferred = container.getPaddingTop() + container.getPaddingBottom() + title.getMeasuredHeight() + excerpt.getMeasuredHeight();
        if (attributionSmall.getParent() != null) {
            preferred += attributionSmall.getMeasuredHeight();
        }
        if (serviceInfo.getParent() != null) {
            preferred += serviceInfo.getMeasuredHeight();
        }
        return Math.max(preferred, hasImage ? image.getMeasuredHeight() : 0);
    }

    @Override
    public final void setAverageHeight(int averageHeight) {
        // onMeasure caps its height at this value when it is positive.
        this.averageHeight = averageHeight;
    }

    @Override
    public final void showHints() {
        // Posts the hint runnable to the main thread after a 500 ms delay.
        FlipboardManager.instance.postToMainThreadDelayed(new PostItemPhoneShowActionHints(this), 500L);
    }

    /**
     * Flipboard-specific algorithm to select a presentation style for a given view.
     *
     * @param width            The available pixel width for the view.
     * @param height           The available pixel height for the view
     * @param feedItem         The feedItem the select a style for
     * @param hasHeaderInset   true to force a full-bleed layout
     * @param showTimeline     true to allow a full-bleed layout for large images
     * @param useCroppedImages true to force an image-top layout
     */
    public static PostItemPhone$Layout chooseLayout(int width, int height, FeedItem feedItem, boolean hasHeaderInset, boolean showTimeline, boolean useCroppedImages) {
        PostItemPhone$Layout checkedLayout;

        // Sizes are turned into dp for the thresholds, and the first matching rule wins: cropped
        // images, then header inset, then no image.
        float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
        int availableDensityX = (int) (width / density);
        int availableDensityY = (int) (height / density);

        if (useCroppedImages) {
            checkedLayout = PostItemPhone$Layout.IMAGE_TOP;
        } else if (hasHeaderInset) {
            checkedLayout = PostItemPhone$Layout.FULL_BLEED;
        } else if (!feedItem.hasImage()) {
            checkedLayout = PostItemPhone$Layout.NO_IMAGE;
        } else if (width == 0 || height == 0 || availableDensityX * availableDensityY < 21000) {
            checkedLayout = PostItemPhone$Layout.NO_IMAGE;
        } else {

            Image checkedImage = feedItem.getImage();
            int imageWidth = checkedImage != null ? checkedImage.original_width : 0;
            int imageHeight = checkedImage != null ? checkedImage.original_height : 0;

            if (imageWidth == 0 || imageHeight == 0) {
                checkedLayout = PostItemPhone$Layout.NO_IMAGE;
            } else {
                // imgHeightDensity is the image's height in dp when scaled to the full width, e.g.
                // a 1200 × 900 image at 720 px wide and density 2 gives 540 px, or 270 dp.
                float imgRatio = (float) imageHeight / (float) imageWidth;
                float imgHeightDensity = (imgRatio * width) / density;

                // The natural pixel width is compared with the available dp width over 1.3, e.g.
                // 360 / 1.3 ≈ 276.9, so a 300 px image is wide enough.
                boolean isImageWideEnough = imageWidth > availableDensityX / 1.3;

                // FULL_BLEED needs a shown timeline, a full-width image taller than 80% of the
                // available height, enough width, and an image that is not a graphic; 270 / 500 =
                // 0.54 fails, for example.
                if (!showTimeline
                        || !(imgHeightDensity / availableDensityY > 0.80)
                        || !isImageWideEnough
                        || checkedImage.isGraphic()
                ) {
                    // Height in dp left under a full-width image, e.g. (1000 − 540) / 2 = 230.
                    int remainingDensityY = (int) ((height - imgRatio * width) / density);

                    final int MIN_TITLE_HEIGHT = 40;
                    int minTitleHeight = 0;

                    // The title's space is 0, 40 or 80 dp: 40 once the stripped title is longer
                    // than 3 characters, and 40 more once it is longer than 40, since the constant
                    // also serves as a character count.
                    if (feedItem.getStrippedTitle() != null) {

                        if (feedItem.getStrippedTitle().length() > 3) {
                            minTitleHeight += MIN_TITLE_HEIGHT;
                        }

                        if (feedItem.getStrippedTitle().length() > MIN_TITLE_HEIGHT) {
                            minTitleHeight += MIN_TITLE_HEIGHT;
                        }
                    }


                    // IMAGE_TOP needs the remaining height to exceed the title's space, a
                    // landscape image and enough width; in the example 230 > 80 and 1200 > 900, so
                    // it is chosen.
                    if (remainingDensityY > minTitleHeight && imageWidth>imageHeight && isImageWideEnough) {
                        checkedLayout = PostItemPhone$Layout.IMAGE_TOP;
                    } else if (availableDensityY >= 180 && !((float) imageWidth / imageHeight * availableDensityY / availableDensityX <= 0.5f)) {
                        checkedLayout = PostItemPhone$Layout.IMAGE_RIGHT;
                    } else {
                        checkedLayout = PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT;
                    }
                } else {
                    checkedLayout = PostItemPhone$Layout.FULL_BLEED;
                }
            }
        }

        return checkedLayout;
    }

    private void attachChild(View child) {
        // Adds the view only when it has no parent, so repeated measure passes do not add it
        // twice; addView would throw for a child that already has a parent.
        if (child.getParent() == null) {
            container.addView(child);
        }
    }

    private void detachChild(View child) {
        // Removes the view only while it has a parent, so calling this for an already detached
        // view does nothing.
        if (child.getParent() != null) {
            container.removeView(child);
        }
    }

}
