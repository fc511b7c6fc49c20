/*
 * Shows a section's cover as one large featured item with its picture, title and attribution.
 * Below it sits either a text summary or two more headlines, depending on a density flag read from
 * preferences. bind stores the section; attaching to a window subscribes to it and calls
 * updateItem, which picks the items, fills the child views and runs again when the section reports
 * a refreshing update. onFinishInflate inflates and injects the child views, so it must run before
 * updateItem, onMeasure or onLayout. onMeasure gives the image whatever height the other views
 * leave, and onLayout stacks views from the top and bottom edges.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardAuthenticatorFragment;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView.Align;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.SocialFormatter;
import flipboard.gui.section.AttributionSmall;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.AndroidUtil;
import flipboard.util.Observer;
import flipboard.util.SocialHelper;

import java.util.HashSet;
import java.util.List;

public class HomeFeedCoverView extends FLViewGroup implements ItemView, Observer {
    /**
     * The headline and attribution views for the two extra posts, filled only in the high-density
     * layout.
     */
    @InjectView(R.id.item_title) protected FLStaticTextView firstTitleView;
    @InjectView(R.id.item_title2) protected FLStaticTextView secondTitleView;
    @InjectView(R.id.attribution1) protected AttributionSmall firstAttributionView;
    @InjectView(R.id.attribution2) protected AttributionSmall secondAttributionView;
    @InjectView(R.id.separator) protected View separatorView;

    /**
     * Title and summary text for the standard layout; in high density they are neither measured
     * nor laid out.
     */
    @InjectView(R.id.summary) protected FLTextView titleView;
    @InjectView(R.id.summary2) protected FLTextView summaryView;

    @InjectView(R.id.fullscreen_title) protected FLTextView largeItemTitleView;
    @InjectView(R.id.fullscreen_image) protected FLImageView largeItemImageView;
    @InjectView(R.id.logo) protected ImageView logoImageView;
    @InjectView(R.id.fullscreen_attribution) protected AttributionSmall largeItemAttributionView;

    /**
     * Screen width times height in pixels, set in onFinishInflate; coverScore caps an image's
     * pixel count at this value.
     */
    private int screenPixels;
    private SocialFormatter socialFormatter;
    private Section section;
    /**
     * The item updateItem chose, also set as this view's tag and returned by getItem; null until
     * the first update that finds items.
     */
    private FeedItem coverItem;
    /**
     * Set once in onFinishInflate. It picks the inflated layout and the branch taken in
     * updateItem, onMeasure, onLayout and setOnClickListener.
     */
    private boolean highDensity;

    /**
     * Returns with no change for a null section or an empty list. It touches views, so it runs on
     * the main thread; the background branch below returns to the main thread before it calls this
     * again.
     */
    private void updateItem(final Section section) {
        if (section == null) {
            return;
        }
        List<FeedItem> items = section.items;
        if (items == null) {
            // Items are not loaded yet: load them in the background, then retry on the main thread
            FlipboardManager.instance.runInBackground("HomeFeedCoverView:updateItem", new Runnable() {
                @Override
                public void run() {
                    section.getItems();
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateItem(section);
                        }
                    });
                }
            });
            return;
        }
        if (items.isEmpty()) {
            return;
        }

        /* Extract stats */
        int maxToCheck = 20;
        // Only the first 20 leaf items are scored, with groups flattened, so rank counts leaves
        // and not top-level entries. Scores start at -1 and must be strictly higher to win, so an
        // invalid item (-1) never wins and the earlier of two equal scores is kept. For example, a
        // valid first item scores 0 and stays best unless a later one scores above 0.
        int bestPixels = -1;
        FeedItem bestItem = null;
        int rank = 0;

        for (FeedItem item : items) {
            if (rank >= maxToCheck) {
                break;
            }
            if (item.isGroup()) {
                for (FeedItem item1 : item.items) {
                    if (rank >= maxToCheck) {
                        break;
                    }
                    int score = coverScore(item1, rank);
                    if (score > bestPixels) {
                        bestPixels = score;
                        bestItem = item1;
                    }
                    rank++;
                }
            } else {
                int score = coverScore(item, rank);
                if (score > bestPixels) {
                    bestPixels = score;
                    bestItem = item;
                }
                rank++;
            }
        }

        // If nothing in the first 20 leaves is valid, the first top-level entry is used, and it
        // may be a group.
        if (bestItem == null) {
            bestItem = items.get(0);
        }

        setTag(bestItem);
        coverItem = bestItem;

        if (highDensity) {
            // A click listener attached to the image can read the cover item from this tag.
            largeItemImageView.setTag(coverItem);

            // an algorithm for getting two post items for displaying
            FeedItem[] feedItems = new FeedItem[2];

            // Rank starts at 1 and grows for each group child and again after each top-level
            // entry, so later posts get larger ranks. Only posts other than the cover item are
            // scored. The best two go in feedItems[0] and feedItems[1], and the >= tests let a
            // later post replace an equal earlier one. For example, scores 20, 35, 35 in that
            // order leave the third post first and the second post second.
            rank = 1;
            int top = Integer.MIN_VALUE, bot = Integer.MIN_VALUE;
            for (FeedItem item : items) {
                if ("group".equals(item.type)) {
                    for (FeedItem item1 : item.items) {
                        if ("post".equals(item1.type) && !item1.equals(coverItem)) {
                            int score = rankScore(item1, rank);
                            if (score >= top){
                                bot = top; feedItems[1] = feedItems[0];
                                top = score; feedItems[0] = item1;
                            } else if (score >= bot) {
                                bot = score; feedItems[1] = item1;
                            }
                        }
                        rank++;
                    }
                } else if ("post".equals(item.type) && !item.equals(coverItem)) {
                    int score = rankScore(item, rank);
                    if (score >= top){
                        bot = top; feedItems[1] = feedItems[0];
                        top = score; feedItems[0] = item;
                    } else if (score >= bot) {
                        bot = score; feedItems[1] = item;
                    }
                }
                rank++;
            }

            // With no other post all four extra views are hidden; with only one, just the second
            // headline and its attribution are hidden.
            if (feedItems[0] != null) {
                // item to be displayed in first layer
                firstAttributionView.bind(section, feedItems[0]);
                firstTitleView.setText(feedItems[0].title);
                firstTitleView.setTag(feedItems[0]);
                firstTitleView.setVisibility(VISIBLE);
                firstAttributionView.setVisibility(VISIBLE);

                // item to be displayed in second layer
                if (feedItems[1] != null) {
                    secondAttributionView.bind(section, feedItems[1]);
                    secondTitleView.setText(feedItems[1].title);
                    secondTitleView.setTag(feedItems[1]);
                    secondTitleView.setVisibility(VISIBLE);
                    secondAttributionView.setVisibility(VISIBLE);
                } else {
                    secondAttributionView.setVisibility(GONE);
                    secondTitleView.setVisibility(GONE);
                }
            } else {
                firstTitleView.setVisibility(GONE);
                secondTitleView.setVisibility(GONE);
                firstAttributionView.setVisibility(GONE);
                secondAttributionView.setVisibility(GONE);
            }
        } else {
            /* Show the summary */
            String summary;
            // The formatter is called for each leaf in order with one shared builder and set. The
            // loop ends at the first call that returns true or when the items run out.
            if (items != null && items.size() != 0) {
                StringBuilder builder = new StringBuilder();
                HashSet<String> seen = new HashSet<>();
                // stop as soon as the formatter returns true
                for (FeedItem item : items) {
                    boolean done = false;
                    if (item.isGroup()) {
                        for (FeedItem item1 : item.items) {
                            if (socialFormatter.appendSectionTitle(item1, builder, seen)) {
                                done = true;
                                break;
                            }
                        }
                    } else {
                        done = socialFormatter.appendSectionTitle(item, builder, seen);
                    }
                    if (done) {
                        break;
                    }
                }
                summary = builder.toString();
            } else {
                summary = "";
            }
            summaryView.setText(summary);
        }

        /* Show the image */
        if (bestItem != null && bestItem.hasImage()) {
            // An image hinted nocrop is fitted, not cropped, and the view is sized from the
            // image's original dimensions.
            Image coverImage = bestItem.getImage();
            if (coverImage != null) {
                if (coverImage.original_hints != null && coverImage.original_hints.contains("nocrop")) {
                    largeItemImageView.setAlign(FLImageView.Align.FIT);
                }
                largeItemImageView.setSize(coverImage.original_width, coverImage.original_height);
                largeItemImageView.setImage(bestItem.getImage());
            }
            largeItemImageView.setVisibility(VISIBLE);
        } else {
            largeItemImageView.setVisibility(GONE);
        }

        /* Show the title */
        String title = bestItem != null ? bestItem.getStrippedTitle() : null;
        // A null or empty stripped title hides the title view.
        if (title != null && title.length() > 0) {
            largeItemTitleView.setText(title);
            largeItemTitleView.setVisibility(VISIBLE);
        } else {
            largeItemTitleView.setVisibility(GONE);
        }

        /* Show the attribution */
        largeItemAttributionView.bind(section, bestItem);
        // Clicking opens the item's social card, and the cast needs the view's context to be a
        // FlipboardActivity. tmp is a final copy because bestItem is reassigned above and so
        // cannot be captured by the listener.
        largeItemAttributionView.setClickable(true);
        final FeedItem tmp = bestItem;
        largeItemAttributionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialHelper.openSocialCard(tmp, section, (FlipboardActivity)getContext(), UsageEvent.SocialCardNavFrom.layout_button);
            }
        });

    }

    /**
     * Returns -1 for any item that is hidden on the cover, has a positive nsfw value, cannot be
     * shown on the cover, has no image, or has a graphic or no-crop image. A valid item at rank 0
     * scores 0. Later ranks score the smaller of the image and screen pixel counts, scaled down
     * linearly by rank. For example, on a 1080 by 1920 screen (2,073,600 pixels) a 1,000,000-pixel
     * image at rank 5 scores 1,000,000 × (1 − 5/20) = 750,000.
     */
    private int coverScore(FeedItem item, int rank) {
        boolean valid = !item.hideOnCover
                && ((item.nsfw <= 0) && item.canShowOnCover()
                 && item.hasImage() && !item.getImage().isGraphic()
                 && !item.getImage().noCrop());

        if (!valid) {
            return -1;
        }

        if (rank == 0) {
            return 0;
        }

        int maxToCheck = 20;
        final Image image = item.getImage();
        int score = (int) ((screenPixels < image.getNumPixels() ? screenPixels : image.getNumPixels()) * (1 - (double) rank / maxToCheck));
        if (image.noCrop()) {
            score /= 2;
        }
        return score;
    }

    // scores a post by its position in the feed, doubled when it has an image,
    // minus the length of its title
    private static int rankScore(FeedItem item, int rank) {
        // For example, a post with an image at rank 3 and a 40-character title scores 3 × 10 × 2 −
        // 40 = 20, and without the image it scores −10.
        rank *= 10;
        return (item.hasImage() ? 2 * rank : rank) - (item.title != null ? item.title.length() : 0);
    }

    /**
     * Refreshes the cover when the section finishes an update flagged as a refresh.
     */
    @Override
    public void notify(Object object, Object message, final Object arg) {
        // Only END_UPDATE messages are handled. The refresh check runs in a task posted to the
        // main thread, where updateItem can touch views, and it needs arg to be an FLObject.
        final Section section = (Section) object;
        if ((Section$Message) message == Section$Message.END_UPDATE) {
            FlipboardManager.instance.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (((FLObject) arg).getBoolean("refresh")) {
                        updateItem(section);
                    }
                }
            });
        }
    }

    public HomeFeedCoverView(Context context) {
        super(context);
        init(context);
    }

    public HomeFeedCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeFeedCoverView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
    }

    /**
     * Shared by all three constructors; setWillNotDraw(false) lets the view group's own onDraw
     * run.
     */
    private void init(Context context) {
        socialFormatter = new SocialFormatter(context);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        screenPixels = AndroidUtil.getScreenWidthPixels() * AndroidUtil.getScreenHeightPixels();
        SharedPreferences prefs = FlipboardManager.instance.preferences;
        // Either preference set to true picks the high-density layout; both default to false.
        highDensity = prefs.getBoolean("pref_key_high_density_home_feed_cover_experiment", false);

        highDensity = highDensity || FlipboardManager.instance.preferences.getBoolean("pref_key_force_high_density_home_feed_cover", false);
        if (highDensity) {
            LayoutInflater.from(getContext()).inflate(R.layout.cover_home_feed_high_density, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.cover_home_feed, this);
        }
        // Injection must follow inflation so the child views exist to be found.
        ButterKnife.inject(this);

        // The two extra attribution views are only present in the high-density layout.
        if (highDensity) {
            firstAttributionView.hideFlipButton();
            secondAttributionView.hideFlipButton();
        }

        largeItemAttributionView.hideFlipButton();
        largeItemAttributionView.setInverted(true);

        // The gesture detector is created in a task on the main thread with a main-looper handler.
        // The touch listener passes every event to it and returns true, so the logo consumes every
        // touch it receives.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GestureDetector logoGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                                     /**
                                      * Double tapping on the logo opens the token fragment when
                                      * authorization code capture is enabled.
                                      */
                                     @Override
                                     public boolean onDoubleTap(MotionEvent e) {
                                         if (FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled()) {
                                             ActivityUtil.openTokenUriFragment(getContext(), (Uri) null);
                                         }
                                         return true;
                                     }
                                 },
                        new Handler(Looper.getMainLooper()));
                logoImageView.setOnTouchListener(new OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        logoGestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Only stores the section; the item argument is unused, since updateItem picks the cover item
     * itself. Calling this before the view is attached lets onAttachedToWindow subscribe and fill
     * the cover.
     */
    @Override
    public final void bind(final Section section, FeedItem item) {
        this.section = section;
    }

    @Override
    public FeedItem getItem() {
        return coverItem;
    }

    /**
     * Children are measured against the full specs. The standard layout reserves the taller of the
     * logo and the stacked title and summary; high density reserves the five stacked bottom views.
     * The image gets the full width and exactly the height left, so 1000 px tall with 300 reserved
     * leaves 700.
     */
    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), wMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), hMeasureSpec);
        setMeasuredDimension(width, height);
        int usedHeight = 0;
        measureChildWithMargins(logoImageView, wMeasureSpec, 0, hMeasureSpec, 0);
        measureChildWithMargins(largeItemTitleView, wMeasureSpec, 0, hMeasureSpec, 0);
        measureChildWithMargins(largeItemAttributionView, wMeasureSpec, 0, hMeasureSpec, 0);
        if (!highDensity) {
            measureChildWithMargins(titleView, wMeasureSpec, 0, hMeasureSpec, 0);
            measureChildWithMargins(summaryView, wMeasureSpec, 0, hMeasureSpec, 0);
            usedHeight = Math.max(getMarginHeight(logoImageView), getTotalHeight(titleView, summaryView));
        } else {
            measureChildWithMargins(firstTitleView, wMeasureSpec, 0, hMeasureSpec, 0);
            measureChildWithMargins(firstAttributionView, wMeasureSpec, 0, hMeasureSpec, 0);
            measureChildWithMargins(separatorView, wMeasureSpec, 0, hMeasureSpec, 0);
            measureChildWithMargins(secondTitleView, wMeasureSpec, 0, hMeasureSpec, 0);
            measureChildWithMargins(secondAttributionView, wMeasureSpec, 0, hMeasureSpec, 0);
            usedHeight = getTotalHeight(firstTitleView, firstAttributionView, separatorView, secondTitleView, secondAttributionView);
        }

        // the big image container
        final int bigViewHeight = height - usedHeight;
        largeItemImageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bigViewHeight, MeasureSpec.EXACTLY));
    }

    /**
     * width ends up as the x position of the right padding edge, not a true width.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        int width = r - l;
        width -= paddingRight;

        final int paddingTop = getPaddingTop();
        int topY = paddingTop;

        // the logo sits on the left, beside the right-aligned title and summary
        layoutTopDown(logoImageView, topY, paddingLeft, width, 3);

        if (!highDensity) {
            // The logo's height is not added to topY, so the title starts level with the logo's
            // top and the summary goes under the title.
            topY += layoutTopDown(titleView, topY, paddingLeft, width, 5);
            topY += layoutTopDown(summaryView, topY, paddingLeft, width, 5);
        }

        int bottomY = b - t;
        bottomY -= getPaddingBottom();
        // The headlines are stacked upward from the bottom padding, with the second attribution
        // lowest, and the image's bottom edge sits above them.
        if (highDensity) {
            bottomY -= layoutBottomUp(secondAttributionView, bottomY, paddingLeft, width);
            bottomY -= layoutBottomUp(secondTitleView, bottomY, paddingLeft, width);
            bottomY -= layoutBottomUp(separatorView, bottomY, paddingLeft, width);
            bottomY -= layoutBottomUp(firstAttributionView, bottomY, paddingLeft, width);
            bottomY -= layoutBottomUp(firstTitleView, bottomY, paddingLeft, width);
        }
        // The image's height is not subtracted, so the attribution and then the title are placed
        // upward from the same bottom edge, over the lower part of the image.
        layoutBottomUp(largeItemImageView, bottomY, paddingLeft, width);

        bottomY -= layoutBottomUp(largeItemAttributionView, bottomY, paddingLeft, width);
        layoutBottomUp(largeItemTitleView, bottomY, paddingLeft, width);
    }

    @Override
    protected void onAttachedToWindow() {
        // Subscribes and refreshes only if bind has already supplied a section.
        super.onAttachedToWindow();
        if (section != null) {
            section.addObserver(this);
            updateItem(section);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribing stops notify from updating a detached view; each later attach subscribes
        // again.
        super.onDetachedFromWindow();
        if (section != null) {
            section.removeObserver(this);
        }
    }

    /**
     * In high density the listener goes on the image and the four headline views instead of on
     * this view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (highDensity) {
            largeItemImageView.setOnClickListener(l);
            firstTitleView.setOnClickListener(l);
            firstAttributionView.setOnClickListener(l);
            secondTitleView.setOnClickListener(l);
            secondAttributionView.setOnClickListener(l);
        } else {
            super.setOnClickListener(l);
        }
    }
}
