/*
 * Measures and places one feed post on a tablet page inside a parent view group: title, excerpt,
 * image group, image credit label, attribution bar and an optional curator button. findViews must
 * run first to look up the child views and add the attribution bar. bind then fills them from a
 * FeedItem and hides the parts the item lacks. onMeasure picks one of the PostItemTablet$Layout
 * arrangements from header inversion, image visibility and the cover image's shape against the
 * space, then measures the children. onLayout places them using the layout and fullBleed values
 * that onMeasure stored. Image taps are forwarded to the parent, and onPageOffsetChanged clears
 * and rebuilds the image group as the page leaves and returns to the screen.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLImageViewGroup;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLStaticTextView$BlockType;
import flipboard.gui.section.AttributionBase;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

import java.util.Collections;
import java.util.List;

/**
 * Registered as the image group's click and long-click listener, so image taps run the parent's
 * own click handling.
 */
public class PostItemTablet implements View.OnClickListener, View.OnLongClickListener, PostItemView.ItemLayout {
    /**
     * Arrangement chosen by the latest onMeasure; onLayout branches on it, so it is null until the
     * first measure pass.
     */
    PostItemTablet$Layout layout;
    FLCameleonImageView curatorButton;
    FLStaticTextView titleText;
    FLStaticTextView excerptText;
    FLImageViewGroup imageGroup;
    FLLabelTextView imageAttributionView;
    AttributionBase attribution;
    View fullBleedGradient;
    View fullHeightGradient;
    /**
     * Holds the FeedItem last passed to bind. getFeedItem returns it, and onMeasure reads its
     * image and title, so bind must run before measuring.
     */
    FeedItem titleView;
    /**
     * Set in bind when the item can share links and magazines are enabled. It decides whether the
     * curator button is looked up, measured, laid out and hinted.
     */
    boolean showCurator;
    /**
     * Stored by setHeaderInset; when true, onMeasure picks FULL_BLEED ahead of every other rule.
     */
    private boolean inverted;
    /**
     * Set in bind when the item has an image. It gates image clearing in onPageOffsetChanged and
     * the image term in getPreferredHeight.
     */
    private boolean hasImage;
    /**
     * When false, every credit measure and layout step guarded by it is skipped.
     */
    private boolean hasImageAttribution;
    /**
     * Captured in findViews so that a rebuilt image group can be re-added with the same params.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    /**
     * Captured in findViews so that a rebuilt image group gets the same background.
     */
    private Drawable imageBackground;
    /**
     * Starts true because bind loads the images. It flips each time the page crosses the screen
     * edge, so each clear or rebuild happens once per crossing.
     */
    private boolean imageAttached = true;
    /**
     * True only when FULL_BLEED was chosen and the measured area is at least the screen size. It
     * then moves the excerpt and credit to the right half.
     */
    private boolean fullBleed = false;
    private final Context context;
    private final ViewGroup parent;
    /**
     * Medium spacing in pixels, used as the gap between stacked children and as an edge inset.
     */
    private int spacing;
    /**
     * When positive, caps the height that onMeasure uses for its decisions.
     */
    private int averageHeight;

    public PostItemTablet(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_medium);
    }

    @Override
    public void onClick(View v) {
        parent.performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        return parent.performLongClick();
    }

    @Override
    public final void findViews() {
        // Must run before bind and the measure pass, since those dereference these views without
        // null checks.
        titleText = (FLStaticTextView) parent.findViewById(R.id.title_text_view);
        excerptText = (FLStaticTextView) parent.findViewById(R.id.excerpt_text_view);
        imageGroup = (FLImageViewGroup) parent.findViewById(R.id.image_group);
        imageLayoutParams = imageGroup.getLayoutParams();
        imageBackground = imageGroup.getBackground();
        fullBleedGradient = parent.findViewById(R.id.full_bleed_gradient);
        fullHeightGradient = parent.findViewById(R.id.image_group_full_height_gradient);
        imageAttributionView = (FLLabelTextView) parent.findViewById(R.id.image_attribution_text_view);
        // The bar is inflated without a parent and then added to the parent, so calling findViews
        // again adds a further bar.
        attribution = (AttributionBase) View.inflate(context, R.layout.attribution_post_tablet, null);
        parent.addView(attribution);
    }

    @Override
    public final void setHeaderInset(boolean inverted) {
        this.inverted = inverted;
    }

    @Override
    public final void setShowTimeline(boolean enabled) {
    }

    @Override
    public final void setUseCroppedImages(boolean enabled) {
    }

    @Override
    public final void bind(Section section, FeedItem feedItem) {
        // Kept for the measure pass, which reads the cover image size and title length from it.
        titleView = feedItem;
        String titleStripText = feedItem.getStrippedTitle();
        if (titleStripText != null) {
            titleText.setText(titleStripText);
        } else {
            // INVISIBLE rather than GONE; measure and layout skip the title only because they test
            // for VISIBLE.
            titleText.setVisibility(View.INVISIBLE);
        }

        showCurator = feedItem.canShareLink && !FlipboardManager.isMagazineDisabled();
        String excerpt = feedItem.getStrippedExcerptText();
        if (excerpt == null) {
            // Falls back to the primary item's text when the item has no excerpt of its own.
            excerpt = feedItem.getPrimaryItem().getStrippedText();
        }

        if (excerpt != null) {
            String sourceDomainName = ItemDisplayUtil.getSourceName(feedItem);
            // Sections with isGoogleReader set get no source prefix, though an author name can
            // still be added.
            if (section.isGoogleReader) {
                sourceDomainName = null;
            }
            String authorDisplayName = feedItem.authorDisplayName;
            if (authorDisplayName != null) {
                if (sourceDomainName != null) {
                    // For example, source S and author A give "S / A". With only one of them
                    // present, that one is used alone.
                    sourceDomainName = sourceDomainName + " / " + authorDisplayName;
                } else {
                    sourceDomainName = authorDisplayName;
                }
            }
            if (sourceDomainName != null) {
                // The prefix is joined with a bullet, e.g. "S / A • excerpt text". With neither
                // name present, the excerpt is shown bare.
                excerpt = sourceDomainName + " \u2022 " + excerpt;
            }
            excerptText.setTextAndLanguage(excerpt, feedItem.language);
        } else {
            excerptText.setVisibility(View.INVISIBLE);
        }

        if (feedItem.hasImage()) {
            hasImage = true;
            if (feedItem.imageAttribution != null) {
                hasImageAttribution = true;
                // The credit is shown upper-cased. With no credit, hasImageAttribution stays
                // false.
                imageAttributionView.setText(feedItem.imageAttribution.toUpperCase());
                imageAttributionView.setVisibility(View.VISIBLE);
            }
            // If the croppable list comes back empty, the item's single main image is shown
            // instead. Either way, this object becomes the tap listener.
            List<Image> images = feedItem.getCroppableImages(4);
            if (images.size() > 0) {
                imageGroup.setImages(images, this, this);
            } else {
                imageGroup.setImages(Collections.singletonList(feedItem.getImage()), this, this);
            }
        } else {
            // GONE makes onMeasure choose NO_IMAGE, because it tests the image group's visibility.
            imageGroup.setVisibility(View.GONE);
        }

        attribution.bind(section, feedItem);
    }

    @Override
    public final FeedItem getFeedItem() {
        return titleView;
    }

    @Override
    public final int getImageWidth() {
        return 0;
    }

    @Override
    public final void setImageWidth(int variant) {
    }

    @Override
    public final PostItemPhone$Layout getLayout() {
        return null;
    }

    /**
     * Works in two phases. First it picks the layout from the space and the cover image. Then it
     * measures children in order, taking each measured height off remainingHeight so that later
     * children get what is left.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cover size read here is reused by the IMAGE_RIGHT sizing. That branch is only
        // reached when both sizes are non-zero, so its divisions are by non-zero values.
        final Image coverImage = titleView.getImage();
        int coverWidth = coverImage != null ? coverImage.original_width : 0;
        int coverHeight = coverImage != null ? coverImage.original_height : 0;

        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A slot taller than the average height is judged as if it were the average height.
        if (averageHeight > 0) {
            availableHeight = Math.min(availableHeight, averageHeight);
        }

        int innerWidth = availableWidth - parent.getPaddingLeft() - parent.getPaddingRight();
        int innerHeight = availableHeight - parent.getPaddingTop() - parent.getPaddingBottom();

        // Converts the padded inner size to dp for the title size thresholds. A zero density
        // leaves the pixel values unchanged.
        float density = context.getResources().getDisplayMetrics().density;
        float innerWidthDp = innerWidth;
        float innerHeightDp = innerHeight;
        if (density > 0) {
            innerWidthDp /= density;
            innerHeightDp /= density;
        }

        // Select which layout to use.
        if (inverted) {
            // Inversion overrides every other rule. The attribution is inverted here and switched
            // back below if the item fills the screen.
            attribution.setInverted(true);
            layout = PostItemTablet$Layout.FULL_BLEED;
        } else if (imageGroup.getVisibility() != View.VISIBLE) {
            // No visible image group, as bind leaves it when the item has no image, means a
            // text-only layout.
            layout = PostItemTablet$Layout.NO_IMAGE;
        } else if (innerWidth == 0 || innerHeight == 0) {
            // A zero inner size leaves nothing to compare shapes against and keeps the aspect
            // division below from dividing by zero.
            layout = PostItemTablet$Layout.NO_IMAGE;
        } else {
            float aspect = ((float) innerWidth) / innerHeight;
            final Image image = titleView.getImage();
            int width = image != null ? image.original_width : 0;
            int height = image != null ? image.original_height : 0;
            if (width == 0 || height == 0) {
                // Image metadata that is missing or zero-sized can't be scaled, so the post falls
                // back to text only.
                layout = PostItemTablet$Layout.NO_IMAGE;
            } else {
                // The height the image would take if scaled to the full inner width. The leftover
                // height is then converted to dp.
                float imageHeightPx = ((float) height / width) * innerWidth;
                int remainingHeight = (int) ((innerHeight - imageHeightPx) / context.getResources().getDisplayMetrics().density);
                // For example, a 1200x800 image in a 900x1200 px box at density 2 scales to 600 px
                // tall. That leaves 600 px, or 300 dp, which is over 240. Since 1200 > 800 and
                // 1200 > 900/3, IMAGE_TOP is chosen.
                if (remainingHeight > 240
                        && width > height        // image must be wider than it is tall
                        && width > innerWidth / 3
                        ) {
                    layout = PostItemTablet$Layout.IMAGE_TOP;
                } else {
                    float imageAspect = ((float) width) / height;
                    // How many times the box's shape is wider than the image's. It is -1 when the
                    // aspect isn't positive, which picks IMAGE_RIGHT.
                    float imageScreenRatio = aspect > 0 ? aspect / imageAspect : -1;

                    // For example, a 1200x400 box (aspect 3) with a square 400x400 image gives a
                    // ratio of 3, so the image runs full height on the right. A ratio of 2 or less
                    // keeps IMAGE_RIGHT.
                    if (imageScreenRatio > 2) {
                        layout = PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT;
                        fullHeightGradient.setVisibility(View.VISIBLE);
                    } else {
                        layout = PostItemTablet$Layout.IMAGE_RIGHT;
                    }
                }
            }
        }

        // Reset each pass so a previous full-screen result isn't carried over. Full bleed needs
        // FULL_BLEED plus an available area at least the screen size in both directions.
        fullBleed = false;
        if (availableWidth >= AndroidUtil.getScreenWidthPixels() && availableHeight >= AndroidUtil.getScreenHeightPixels()
                && layout == PostItemTablet$Layout.FULL_BLEED) {
            fullBleed = true;
            attribution.setInverted(false);
        }

        // The title is small if the box is under 300 dp wide or under 271 dp tall, or the title is
        // over 100 chars. It is large if the box is over 500 dp wide and 271 dp tall and the title
        // is under 60 chars. Otherwise it is medium. For example, 600x400 dp with a 40-char title
        // gets large. Unit 0 means pixels.
        int titleLength = titleView.title != null ? titleView.title.length() : 0;
        if (innerWidthDp < 300 || innerHeightDp < 271 || titleLength > 100) {
            titleText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.post_title_size_small));
        } else if (innerWidthDp > 500 && innerHeightDp > 271 && titleLength < 60) {
            titleText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.post_title_size_large));
        } else {
            titleText.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.post_title_size_medium));
        }

        int remainingHeight = innerHeight;
        int remainingWidth = innerWidth;
        // IMAGE_TOP measures the image first, at full inner width and at most three fifths of the
        // inner height. Its height, the credit and one spacing then come off the text height. For
        // example, 1000 px allows at most a 600 px image.
        if (coverWidth > 0 && layout == PostItemTablet$Layout.IMAGE_TOP) {
            if (hasImageAttribution) {
                imageAttributionView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(innerHeight / 2, MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, innerHeight - imageAttributionView.getMeasuredHeight());
            }
            imageGroup.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(3 * innerHeight / 5, MeasureSpec.AT_MOST));
            remainingHeight = Math.max(0, remainingHeight - imageGroup.getMeasuredHeight() - spacing);
        }

        // Width shared by the title, curator and attribution. Only IMAGE_RIGHT_FULL_HEIGHT and
        // true full bleed narrow it here.
        int textWidthAvailable = remainingWidth;
        if (layout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            if (hasImageAttribution) {
                // The credit is measured first so its height can be kept out of the image's exact
                // height. It is measured again below at the image's actual width.
                imageAttributionView.measure(MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(remainingHeight / 2, MeasureSpec.AT_MOST));
            }
            // The image takes at most half the width and exactly the inner height minus the
            // credit. The gradient is then sized to match the image exactly.
            imageGroup.measure(MeasureSpec.makeMeasureSpec(remainingWidth / 2, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(innerHeight - imageAttributionView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            fullHeightGradient.measure(
                    MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredHeight(), MeasureSpec.EXACTLY));

            if (hasImageAttribution) {
                imageAttributionView.measure(
                        MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(imageAttributionView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }

            // The text column loses the image width plus one spacing.
            textWidthAvailable -= imageGroup.getMeasuredWidth() + spacing;
        }
        if (fullBleed) {
            // In true full bleed the title and attribution use the left half; onLayout puts the
            // excerpt on the right half.
            textWidthAvailable = remainingWidth / 2;
        }

        // Width for the attribution view; in full bleed it only leaves room for the curator button itself.
        int attributionWidth = textWidthAvailable;
        // The curator button is looked up here rather than in findViews, and only when the item
        // shows it.
        if (showCurator) {
            curatorButton = (FLCameleonImageView) parent.findViewById(R.id.curator_button);
            curatorButton.setVisibility(View.VISIBLE);
            // Fade is allowed in the two cases that onLayout draws the button over the image:
            // overlaid FULL_BLEED and the full-height image. True full bleed is excluded.
            boolean allowAlphaFade = !fullBleed && (layout == PostItemTablet$Layout.FULL_BLEED || layout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT);
            curatorButton.setImageResource(R.drawable.curator_button);
            AndroidUtil.styleCameleonImageView(curatorButton, allowAlphaFade, false);
            if (curatorButton != null) {
                curatorButton.measure(MeasureSpec.makeMeasureSpec(textWidthAvailable, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
                int leftExclude = curatorButton.getMeasuredWidth() + spacing;
                if (layout == PostItemTablet$Layout.FULL_BLEED) {
                    // For example, 400 px of text width and a 48 px button leave the attribution
                    // 352 px. The title keeps 400 - 48 - spacing.
                    attributionWidth = textWidthAvailable - curatorButton.getMeasuredWidth();
                }
                textWidthAvailable -= leftExclude;
            }
        }

        // Lay out content differently depending on type.
        if (layout == PostItemTablet$Layout.FULL_BLEED) {
            // FULL_BLEED sizes from the raw height spec, not the capped or padded height. The
            // image block may use four fifths of it, e.g. 800 of 1000 px.
            int maxHeightAvailable = View.MeasureSpec.getSize(heightMeasureSpec);
            maxHeightAvailable = maxHeightAvailable * 4 / 5;

            int imageTop = 0;
            if (hasImageAttribution) {
                // In true full bleed the credit is measured to half the width and doesn't reduce
                // the image. Otherwise its height plus spacing is reserved as imageTop and taken
                // off the image's height limit.
                if (fullBleed) {
                    int imageWidth = innerWidth / 2 - spacing;
                    imageAttributionView.measure(
                            MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(maxHeightAvailable, MeasureSpec.AT_MOST));
                } else {
                    imageAttributionView.measure(
                            MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(maxHeightAvailable, MeasureSpec.AT_MOST));
                    imageTop = imageTop + imageAttributionView.getMeasuredHeight() + spacing;
                }
            }
            // The image spans the full spec width, padding included, which matches onLayout
            // placing it at 0,0.
            imageGroup.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeightAvailable - imageTop, MeasureSpec.AT_MOST));

            int imageBottom = imageGroup.getMeasuredHeight() + imageTop;

            // True full bleed gives the text the height below the image. The overlaid variant
            // gives it the image's height minus the top padding and spacing, since the text sits
            // over the image.
            remainingHeight = fullBleed ? availableHeight - imageBottom : Math.max(0, imageBottom - parent.getPaddingTop() - spacing);
            if (attribution.getVisibility() == View.VISIBLE) {
                attribution.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - attribution.getMeasuredHeight());
            }

            if (titleText.getVisibility() == View.VISIBLE) {
                titleText.measure(
                        MeasureSpec.makeMeasureSpec(textWidthAvailable, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - titleText.getMeasuredHeight());
            }

            if (!fullBleed) {
                // The overlay gradient covers the attribution and title plus six spacings. For
                // example, 60 + 120 + 6*16 = 276 px.
                int gradientHeight = attribution.getMeasuredHeight() + titleText.getMeasuredHeight() + spacing * 6;
                fullBleedGradient.measure(MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(gradientHeight, MeasureSpec.EXACTLY));
            }

            // From here, remainingHeight is the space below the image, which the excerpt uses.
            remainingHeight = availableHeight - imageTop - imageGroup.getMeasuredHeight() - spacing;
        } else {
            // Other layouts measure the attribution first, so it gets first claim on the height
            // left in the text column.
            if (attribution != null && attribution.getVisibility() != View.GONE) {
                attribution.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - attribution.getMeasuredHeight());
            }


            if (titleText.getVisibility() == View.VISIBLE) {
                titleText.measure(MeasureSpec.makeMeasureSpec(textWidthAvailable, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - titleText.getMeasuredHeight());
            }
        }
        // Keeps one spacing between the text block and what follows.
        remainingHeight = Math.max(0, remainingHeight - spacing);

        // IMAGE_RIGHT first tries the image at half the inner width in its own proportions. If
        // that is taller than the space left, it scales to the remaining height instead.
        if (layout == PostItemTablet$Layout.IMAGE_RIGHT) {
            int imageWidth = innerWidth / 2;
            // For example, an inner width of 800 and a 1000x500 cover give a 400 px width and a
            // 200 px proportional height.
            int imageHeightInProportion = imageWidth * coverHeight / coverWidth;
            if (imageHeightInProportion > remainingHeight) {
                // With 150 px left and that cover, the width becomes 150*1000/500 = 300. If the
                // width would be 120 px or less, the image is measured at 0x0 and takes no space.
                imageWidth = remainingHeight * coverWidth / coverHeight;
                if (imageWidth > 120) {
                    int labelHeight = 0;
                    if (hasImageAttribution) {
                        imageAttributionView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.AT_MOST),
                                MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
                        labelHeight += imageAttributionView.getMeasuredHeight();
                    }
                    imageGroup.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(remainingHeight - labelHeight, MeasureSpec.EXACTLY));
                } else {
                    imageGroup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }
            } else {
                int imageHeight = imageHeightInProportion;

                int remainingImageHeight = imageHeight;
                if (hasImageAttribution) {
                    remainingImageHeight -= imageAttributionView.getHeight();
                }

                imageGroup.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(remainingImageHeight, MeasureSpec.EXACTLY));

                if (hasImageAttribution) {
                    // Measured to the image's width so onLayout can right-align the credit under
                    // the image.
                    imageAttributionView.measure(
                            MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.AT_MOST));
                }
            }
            if (excerptText.getVisibility() == View.VISIBLE) {
                // setBlock with TOP_RIGHT is given the width beside the image and the height of
                // the image, spacing and credit. The excerpt is then measured at the full inner
                // width.
                int topAdjust = imageGroup.getMeasuredHeight() + spacing;
                if (hasImageAttribution) {
                    topAdjust = topAdjust + imageAttributionView.getMeasuredHeight();
                }

                excerptText.setBlock(FLStaticTextView$BlockType.TOP_RIGHT, innerWidth - imageGroup.getMeasuredWidth() - spacing, topAdjust);
                excerptText.measure(
                        MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - excerptText.getMeasuredHeight());
            }
        } else {
            if (layout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                // Beside a full-height image the excerpt loses the image width plus spacing. In
                // true full bleed it loses half the image width plus spacing, and its height loses
                // the credit.
                remainingWidth = remainingWidth - imageGroup.getMeasuredWidth() - spacing;
            } else if (fullBleed) {
                if (hasImageAttribution) {
                    remainingHeight = remainingHeight - imageAttributionView.getMeasuredHeight();
                }
                remainingWidth = remainingWidth - imageGroup.getMeasuredWidth() / 2 - spacing;
            }
            if (excerptText.getVisibility() == View.VISIBLE) {
                excerptText.measure(MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
            }
        }
    }

    /**
     * Moves a cursor, paddingTop, down the parent. It relies on the layout, fullBleed and measured
     * sizes left by onMeasure, so it must follow a measure pass.
     */
    @Override
    public final void onLayout(int left, int top, int right, int bottom) {
        int width = right - left;
        int paddingLeft = parent.getPaddingLeft();
        int paddingTop = parent.getPaddingTop();


        if (layout == PostItemTablet$Layout.IMAGE_TOP) {
            imageGroup.layout(paddingLeft, paddingTop, paddingLeft + imageGroup.getMeasuredWidth(), paddingTop + imageGroup.getMeasuredHeight());
            paddingTop += imageGroup.getMeasuredHeight();

            if (hasImageAttribution) {
                // The credit is right-aligned to the image's right edge, just below it.
                int attributionLeft = paddingLeft + imageGroup.getMeasuredWidth() - imageAttributionView.getMeasuredWidth();
                imageAttributionView.layout(attributionLeft, paddingTop,
                        attributionLeft + imageAttributionView.getMeasuredWidth(),
                        paddingTop + imageAttributionView.getMeasuredHeight());
                paddingTop += imageAttributionView.getMeasuredHeight();
            }
            paddingTop += spacing;
        }

        if (layout == PostItemTablet$Layout.FULL_BLEED) {
            // The image starts at the parent's corner, ignoring padding. In true full bleed,
            // textBottom starts below the image plus the title and attribution heights.
            imageGroup.layout(0, 0, imageGroup.getMeasuredWidth(), imageGroup.getMeasuredHeight());
            int imageHeight = imageGroup.getMeasuredHeight();
            int textBottom = imageHeight;
            textBottom += titleText.getMeasuredHeight();
            textBottom += attribution.getMeasuredHeight();

            // The overlaid variant stacks text upward from one spacing above the image bottom. Its
            // gradient is bottom-aligned with the image.
            if (!fullBleed) {
                int gradientSize = fullBleedGradient.getMeasuredHeight();
                fullBleedGradient.setVisibility(View.VISIBLE);
                fullBleedGradient.layout(0, imageHeight - gradientSize, imageGroup.getMeasuredWidth(), imageHeight);
                textBottom = imageHeight - spacing;
            }

            if (showCurator && curatorButton != null) {
                int curatorLeft = width - parent.getPaddingRight() - curatorButton.getMeasuredWidth();
                // The curator sits at the right edge, level with the title's top.
                int curatorTop = textBottom - titleText.getMeasuredHeight();
                if (fullBleed) {
                    // For example, a width of 1000, right padding 20, a 40 px button and spacing
                    // 16 give a left of 940. That moves to 940 - (470 + 20 + 16) = 434, near the
                    // middle.
                    curatorLeft -= curatorLeft / 2 + parent.getPaddingRight() + spacing;
                }
                curatorButton.layout(curatorLeft, curatorTop, curatorLeft + curatorButton.getMeasuredWidth(), curatorTop + curatorButton.getMeasuredHeight());
            }

            // For example, with image 600, title 100 and attribution 50: true full bleed puts the
            // title at 600 and the attribution at 700. The overlaid variant with spacing 16 puts
            // the attribution at 534 and, with no credit, the title at 434.
            textBottom = textBottom - attribution.getMeasuredHeight();
            // Lay out attribution at the bottom
            attribution.layout(paddingLeft, textBottom, paddingLeft + attribution.getMeasuredWidth(),
                    textBottom + attribution.getMeasuredHeight());

            if (hasImageAttribution) {
                int imageAttrLeft = imageGroup.getMeasuredWidth() - imageAttributionView.getMeasuredWidth() - spacing;
                int imageAttrTop = textBottom;
                if (fullBleed) {
                    // In true full bleed the credit goes one spacing below the image, never left
                    // of the middle.
                    imageAttrLeft = Math.max(imageGroup.getMeasuredWidth() / 2, imageAttrLeft);
                    imageAttrTop = imageGroup.getMeasuredHeight() + spacing;
                }

                imageAttributionView.layout(imageAttrLeft, imageAttrTop,
                        imageAttrLeft + imageAttributionView.getMeasuredWidth(),
                        imageAttrTop + imageAttributionView.getMeasuredHeight());

                if (!fullBleed) {
                    // Overlaid text moves up past the credit, which shares the attribution's top
                    // edge.
                    textBottom -= imageAttributionView.getMeasuredHeight();
                }
            }

            if (titleText.getVisibility() == View.VISIBLE) {
                textBottom -= titleText.getMeasuredHeight();
                titleText.layout(paddingLeft, textBottom,
                        paddingLeft + titleText.getMeasuredWidth(),
                        textBottom + titleText.getMeasuredHeight());

                if (fullBleed) {
                    // The title colour follows what it sits on: the plain area below the image in
                    // true full bleed, or white over the image gradient.
                    titleText.setTextColor(parent.getResources().getColor(R.color.image_title_text));
                } else {
                    titleText.setTextColor(parent.getResources().getColor(R.color.text_white));
                }
            }
            // The excerpt starts below the image.
            paddingTop = imageHeight;
        } else {
            if (showCurator && curatorButton != null) {
                // Over the full-height image the button is inset one spacing from the right edge.
                // Elsewhere it is flush with the right padding.
                if (layout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                    int titleLeft = width - parent.getPaddingRight() - spacing;
                    int titleTop = paddingTop;
                    curatorButton.layout(titleLeft - curatorButton.getMeasuredWidth(), titleTop, titleLeft,
                            titleTop + curatorButton.getMeasuredHeight());
                } else {
                    int titleLeft = width - parent.getPaddingRight() - curatorButton.getMeasuredWidth();
                    int titleTop = paddingTop;
                    curatorButton.layout(titleLeft, titleTop, titleLeft + curatorButton.getMeasuredWidth(),
                            titleTop + curatorButton.getMeasuredHeight());
                }
            }

            // Title, then attribution, stacked down from the cursor, which is already below the
            // image for IMAGE_TOP.
            if (titleText.getVisibility() == View.VISIBLE) {
                titleText.layout(paddingLeft, paddingTop,
                        paddingLeft + titleText.getMeasuredWidth(),
                        paddingTop + titleText.getMeasuredHeight());
                paddingTop += titleText.getMeasuredHeight();
            }
            attribution.layout(paddingLeft, paddingTop, paddingLeft
                    + attribution.getMeasuredWidth(), paddingTop + attribution.getMeasuredHeight());

            paddingTop += attribution.getMeasuredHeight();
            // The overlay gradient only applies to FULL_BLEED, so it is hidden in the other
            // layouts.
            fullBleedGradient.setVisibility(View.INVISIBLE);
        }

        paddingTop += spacing;
        int imageBottom = paddingTop;

        if (layout == PostItemTablet$Layout.IMAGE_RIGHT) {
            // The image is right-aligned below the text block, with the credit right-aligned under
            // it.
            int imageLeft = width - parent.getPaddingRight() - imageGroup.getMeasuredWidth();
            imageBottom = paddingTop + imageGroup.getMeasuredHeight();
            imageGroup.layout(imageLeft, paddingTop, imageLeft + imageGroup.getMeasuredWidth(),
                    imageBottom);
            int attributionLeft = imageLeft + imageGroup.getMeasuredWidth()
                    - imageAttributionView.getMeasuredWidth();
            imageAttributionView.layout(attributionLeft,
                    paddingTop + imageGroup.getMeasuredHeight(),
                    attributionLeft + imageAttributionView.getMeasuredWidth(),
                    paddingTop + imageGroup.getMeasuredHeight()
                            + imageAttributionView.getMeasuredHeight());
        } else if (layout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // The full-height image ignores the cursor and spans down from the top padding. The
            // gradient is laid over it and the credit below it.
            imageBottom = parent.getPaddingTop();
            int imageRight = width - parent.getPaddingRight();
            imageGroup.layout(imageRight - imageGroup.getMeasuredWidth(), imageBottom, imageRight,
                    imageBottom + imageGroup.getMeasuredHeight());
            fullHeightGradient.layout(imageRight - imageGroup.getMeasuredWidth(), imageBottom, imageRight,
                    imageBottom + imageGroup.getMeasuredHeight());
            imageAttributionView.layout(imageRight - imageAttributionView.getMeasuredWidth(),
                    imageBottom + imageGroup.getMeasuredHeight(), imageRight,
                    imageBottom + imageGroup.getMeasuredHeight() + imageAttributionView.getMeasuredHeight());
        }

        if (excerptText.getVisibility() == View.VISIBLE) {
            // In true full bleed the excerpt moves to the right half, below the credit when there
            // is one.
            if (fullBleed && layout == PostItemTablet$Layout.FULL_BLEED) {
                paddingLeft += width / 2;
                if (hasImageAttribution) {
                    paddingTop += imageAttributionView.getMeasuredHeight() + spacing;
                }
            }
            excerptText.layout(paddingLeft, paddingTop, paddingLeft + excerptText.getMeasuredWidth(),
                    paddingTop + excerptText.getMeasuredHeight());
            paddingTop += excerptText.getMeasuredHeight();
        }

        Math.max(paddingTop, imageBottom);
    }

    @Override
    public final void onPageOffsetChanged(boolean active, int offset) {
        // Must run on the UI thread, since it removes and adds views.
        FlipboardManager.instance.checkUIThread("PostItemTablet:onPageOffsetChange");
        if (hasImage) {
            // Off screen, the images are cleared once. On return, the group is rebuilt once.
            if (AndroidUtil.isOffscreen(active, offset)) {
                if (imageAttached) {
                    imageAttached = false;
                    imageGroup.setImage(null);
                }
            } else {
                if (!imageAttached) {
                    imageAttached = true;
                    // Removing the old group first keeps a single image group in the parent. Index
                    // 0 draws it first, under the text, gradients and buttons.
                    parent.removeView(imageGroup);
                    imageGroup = new FLImageViewGroup(context, imageGroup);
                    //noinspection deprecation
                    imageGroup.setBackgroundDrawable(imageBackground);
                    parent.addView(imageGroup, 0, imageLayoutParams);
                }
            }
        }
    }

    @Override
    public final int getPreferredHeight() {
        // Padding plus the three text blocks, or the image height if larger. For example, 40 + 100
        // + 200 + 50 = 390, and a 500 px image raises it to 500.
        int preferred = parent.getPaddingTop() + parent.getPaddingBottom() + titleText.getMeasuredHeight() + excerptText.getMeasuredHeight() + attribution.getMeasuredHeight();
        return Math.max(preferred, hasImage ? imageGroup.getMeasuredHeight() : 0);
    }

    @Override
    public final void setAverageHeight(int averageHeight) {
        // Zero or negative values leave the height spec uncapped in onMeasure.
        this.averageHeight = averageHeight;
    }

    @Override
    public final void showHints() {
        // The check runs after the 500 ms delay on the main thread, so a button found by a measure
        // pass within that time still gets the hint.
        FlipboardManager.instance.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (showCurator && (curatorButton != null)) {
                    HintManager.instance.showHint(curatorButton, "curatorButton");
                }
            }
        }, 500);
    }
}
