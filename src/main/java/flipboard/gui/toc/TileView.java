/*
 * Renders one table-of-contents tile for a section: an image view with a half-height shade, an
 * optional section title, an optional author line, an excerpt at the bottom and a full-size
 * overlay on top. The constructor creates the children, then bindItem copies the container's
 * tocItem and updateContent either shows the item image or, through updateState, draws a colour,
 * gradient or placeholder tile with text. Image loading follows onStateChanged: positions near the
 * current one load the image, and leaving that range swaps in a fresh image view. The container
 * hears that the tile is ready through onTileReady, either when an image handle arrives or shortly
 * after a text tile with an item is bound.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView.Listener;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewIntf;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download$Status;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.JavaUtil;

public class TileView extends ViewGroup implements FLImageView.Listener, FLViewIntf {
    /**
     * getNextGradientIndex cycles through these, so text tiles created one after another get
     * different gradients.
     */
    public static final int[] gradientBackgrounds = {R.drawable.toc_tile_gradient_1, R.drawable.toc_tile_gradient_2, R.drawable.toc_tile_gradient_3, R.drawable.toc_tile_gradient_4, R.drawable.toc_tile_gradient_5};
    /**
     * Static cursor into gradientBackgrounds, shared by every TileView.
     */
    private static int nextGradientIndex = 0;
    private static final int[] grayBackgrounds = { R.color.toc_tile_gray_1, R.color.toc_tile_gray_2, R.color.toc_tile_gray_3 };
    FeedItem item;
    public boolean drawn;
    TileContainer container;
    protected View overlayView;
    protected View shadeView;
    protected FLImageView imageView;
    protected FLStaticTextView titleView;
    protected FLStaticTextView authorView;
    protected FLStaticTextView excerptView;
    protected boolean topAligned;
    protected int backgroundRes;
    /**
     * Starts true, so the first loadable onStateChanged requests the image; each load or clear
     * flips it so the same transition is not handled twice.
     */
    private boolean imageCleared = true;
    /**
     * lastPosition and lastVisible hold the values from the most recent onStateChanged, so
     * updateContent can apply the same load rule when the item is rebound.
     */
    private int lastPosition;
    private boolean lastVisible;
    protected int tileColor;
    protected int gradientIndex;

    /**
     * Returns the current cursor, then advances it and wraps to 0 after the last gradient; with
     * five gradients the sequence is 0, 1, 2, 3, 4, 0, and so on.
     */
    private static int getNextGradientIndex() {
        int index = nextGradientIndex;
        ++nextGradientIndex;
        if (nextGradientIndex >= gradientBackgrounds.length) {
            nextGradientIndex = 0;
        }
        return index;
    }

    /**
     * Math.random() is in [0, 1), so with three grays the index is 0, 1 or 2 and never out of
     * range.
     */
    private static int getRandomGray() {
        int index = (int) (Math.random() * grayBackgrounds.length);
        return grayBackgrounds[index];
    }

    TileView(TileContainer container, int gradientIndex, int backgroundRes, boolean allowPreload) {
        // Delegates with topAligned set to true.
        this(container, gradientIndex, backgroundRes, true, allowPreload);
    }

    TileView(TileContainer container, int gradientIndex, int backgroundRes, boolean topAligned, boolean allowPreload) {
        super(container.getContext());
        this.gradientIndex = gradientIndex;
        // A negative backgroundRes asks for a random gray colour resource instead.
        this.backgroundRes = backgroundRes < 0 ? getRandomGray() : backgroundRes;
        this.topAligned = topAligned;
        this.container = container;
        // ViewGroup skips onDraw by default; clearing this flag lets onDraw run and set drawn.
        setWillNotDraw(false);
        createChildViews(allowPreload);
        if (this.titleView != null) {
            this.titleView.setText(container.section.getDisplayTitle());
        }
        // Must come after createChildViews, because updateContent writes into the child views.
        bindItem();
    }

    protected void createChildViews(boolean allowPreload) {
        Context context = getContext();

        imageView = new FLImageView(getContext());
        imageView.setBusyBottomRight(false);
        imageView.setAllowPreloadOnUIThread(allowPreload);
        imageView.setFade(!allowPreload);
        imageView.setBackgroundResource(backgroundRes);
        addView(imageView);
        imageView.setListener(this);

        shadeView = new View(context);
        shadeView.setBackgroundResource(topAligned ? R.drawable.tile_shade_top : R.drawable.tile_shade_bottom);
        // The shade lives inside the image view, so onStateChanged has to move it when it replaces
        // the image view.
        imageView.addView(shadeView);

        // The title exists only for draggable containers, so every later use of titleView checks
        // for null.
        if (container.isDraggable()) {
            titleView = new FLStaticTextView(context, null);
            titleView.setTypeface(FlipboardManager.instance.mediumTypeface);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_body));
            titleView.setTextColor(Color.WHITE);
            titleView.setMaxLines(2);
            int leftPadding;
            int rightPadding;
            // Padding is mirrored for right-to-left locales, keeping 12dp on the side where text
            // starts and 20dp on the side where it ends.
            if (AndroidUtil.isRtlLocale()) {
                titleView.setRtlAlignment(true);
                leftPadding = 20;
                rightPadding = 12;
            } else {
                leftPadding = 12;
                rightPadding = 20;
            }
            titleView.setPadding(AndroidUtil.dpToPx(leftPadding, context), AndroidUtil.dpToPx(8.0f, context), AndroidUtil.dpToPx(rightPadding, context), AndroidUtil.dpToPx(0.0f, context));
            addView(titleView);
        }

        // The author line is created only when the section has an author display name.
        if (container.section.tocSection.authorDisplayName != null) {
            authorView = new FLStaticTextView(context, null);
            authorView.setTypeface(FlipboardManager.instance.mediumTypeface);
            authorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
            authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toc_tile_author_text_size));
            authorView.setMaxLines(getResources().getInteger(R.integer.toc_tile_max_lines));
            authorView.setTextColor(Color.WHITE);
            int leftPadding;
            int rightPadding;
            if (AndroidUtil.isRtlLocale()) {
                authorView.setRtlAlignment(true);
                leftPadding = 20;
                rightPadding = 12;
            } else {
                leftPadding = 12;
                rightPadding = 20;
            }
            authorView.setPadding(AndroidUtil.dpToPx(leftPadding, context), AndroidUtil.dpToPx(0.0f, context), AndroidUtil.dpToPx(rightPadding, context), AndroidUtil.dpToPx(0.0f, context));
            addView(authorView);
        }

        excerptView = new FLStaticTextView(context, null);
        excerptView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
        excerptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toc_tile_author_text_size));
        excerptView.setMaxLines(getResources().getInteger(R.integer.toc_tile_max_lines));
        excerptView.setTextColor(Color.WHITE);

        int leftPadding;
        int rightPadding;
        if (AndroidUtil.isRtlLocale()) {
            excerptView.setRtlAlignment(true);
            leftPadding = 20;
            rightPadding = 12;
        } else {
            leftPadding = 12;
            rightPadding = 20;
        }
        excerptView.setPadding(AndroidUtil.dpToPx(leftPadding, context), AndroidUtil.dpToPx(8.0f, context), AndroidUtil.dpToPx(rightPadding, context), AndroidUtil.dpToPx(8.0f, context));
        addView(excerptView);

        // Added last, so it is drawn over every other child.
        this.overlayView = new View(context);
        this.overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
        this.overlayView.setBackgroundResource(R.drawable.toc_tile_overlay);
        addView(this.overlayView);
    }

    protected void bindItem() {
        this.item = this.container.tocItem;
        this.updateContent();
    }

    public int getGradientIndex() {
        // The first call takes the next shared gradient and keeps it, so the gradient stays the
        // same across rebinds.
        if (gradientIndex < 0) gradientIndex = getNextGradientIndex();
        return gradientIndex;
    }

    protected final void updateContent() {
        // With an image URL, the tile shows the image and shade and clears the excerpt. Without
        // one, updateState draws a text tile.
        String imageUrl = this.item == null ? null : this.item.getImageUrl();
        if (imageUrl != null) {
            // Before any onStateChanged call these values are false and 0, and the image still
            // loads because position 0 always qualifies.
            if (shouldLoadImage(lastVisible, lastPosition))
                this.imageView.setImage(this.item.getImage());
            if (this.shadeView != null) this.shadeView.setVisibility(View.VISIBLE);
            this.excerptView.setText("");
            if (this.titleView != null) this.titleView.setText(this.container.section.getDisplayTitle());
            if (this.authorView != null)
                this.authorView.setText(Format.format(getResources().getString(R.string.by_author), this.container.section.tocSection.authorDisplayName));
        } else {
            this.updateState();
        }
    }

    /**
     * Hides the shade, then picks one of three text layouts. Placeholder sections get a service
     * colour and sign-in text. Sections with no item get the background resource and a no-content
     * message. Items without images get a gradient, with the item's display title as the excerpt.
     */
    protected final void updateState() {
        if (this.shadeView != null) this.shadeView.setVisibility(View.GONE);
        if (this.container.section.meta.isPlaceHolder) {
            ConfigService service = FlipboardManager.instance.getConfigService(String.valueOf(this.container.section.tocSection.remoteid));
            int tileColorValue;
            if (service.tocServiceTileColor != null) {
                // The colour string is stored without a leading #; Color.parseColor throws
                // IllegalArgumentException if the result is not a colour it can parse.
                tileColorValue = Color.parseColor("#" + service.tocServiceTileColor);
            } else {
                tileColorValue = this.getResources().getColor(R.color.toc_tile_color_default);
            }

            tileColor = tileColorValue;
            this.imageView.setBackgroundColor(tileColor);
            String signInText = service.tocSignInText();
            if (signInText != null) {
                excerptView.setText(signInText);
            } else {
                excerptView.setText(getContext().getString(R.string.sign_in_to_see));
            }
            if (this.titleView != null) this.titleView.setText(this.container.section.getDisplayTitle());
        } else if (this.item == null) {
            this.imageView.setBackgroundResource(backgroundRes);
            this.excerptView.setTextColorResource(R.color.toc_tile_excerpt_text);
            if (this.titleView != null) this.titleView.setText(this.container.section.getDisplayTitle());
            // The excerpt stays empty while the section is refreshing. Once it is not, the excerpt
            // shows the section's noItemsText, or the generic no-content string when that is null.
            if (!this.container.section.refreshing.get() && !this.container.section.refreshing.get()) {
                if (this.container.section.meta.noItemsText != null) {
                    excerptView.setText(container.section.meta.noItemsText);
                } else {
                    excerptView.setText(R.string.no_content);
                }
            } else {
                excerptView.setText("");
            }
        } else {
            if (gradientIndex < 0) gradientIndex = getNextGradientIndex();
            this.imageView.setBackgroundResource(gradientBackgrounds[gradientIndex]);
            if (this.titleView != null) this.titleView.setText(this.container.section.getDisplayTitle());
            String excerpt = ItemDisplayUtil.getDisplayTitle(this.item);
            if (excerpt != null) {
                // URLs are stripped so raw links do not show in the excerpt.
                excerpt = JavaUtil.stripUrls(excerpt);
                this.excerptView.setText(excerpt);
                this.excerptView.setVisibility(View.VISIBLE);
            } else {
                this.excerptView.setVisibility(View.INVISIBLE);
            }

            if (this.authorView != null)
                this.authorView.setText(this.container.section.tocSection.authorDisplayName);
            // Only this branch reports readiness without an image: no image handle will arrive to
            // trigger onHandle, so it posts onTileReady 100 ms later.
            this.postDelayed(new Runnable() {
                public void run() {
                    container.onTileReady(TileView.this);
                }
            }, 100L);
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Records that a frame has been drawn since the last visibility change; setVisibility
        // resets it.
        this.drawn = true;
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        this.drawn = false;
    }

    /**
     * The tile always takes the exact sizes from the specs, whatever their mode; children are
     * measured within those bounds.
     */
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        this.imageView.measure(widthMeasureSpec, heightMeasureSpec);
        // The shade is exactly half the tile height, so on a 400px tile it is 200px tall.
        if(this.shadeView != null) this.shadeView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h / 2, MeasureSpec.EXACTLY));
        if(this.titleView != null) this.titleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        if(this.authorView != null) this.authorView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        // The excerpt gets at most the height left under the title; with h = 400 and a 90px title
        // it may use up to 310px.
        if(this.excerptView != null && this.titleView != null) this.excerptView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h - this.titleView.getMeasuredHeight(), MeasureSpec.AT_MOST));
        this.setMeasuredDimension(w, h);
    }

    /**
     * Children are placed in this view's own coordinates, so full-size children span r - l by b -
     * t.
     */
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        this.imageView.layout(0, 0, r - l, b - t);
        if (this.shadeView != null) {
            if (this.topAligned) {
                this.shadeView.layout(0, 0, this.shadeView.getMeasuredWidth(), this.shadeView.getMeasuredHeight());
            } else {
                // A bottom-aligned shade starts halfway down; on a 400px tile it covers 200 to
                // 400.
                final int offset = (b - t) / 2;
                this.shadeView.layout(0, offset, this.shadeView.getMeasuredWidth(), this.shadeView.getMeasuredHeight() + offset);
            }
        }
        int y;
        int left;
        int right;
        if (this.titleView != null) {
            if (AndroidUtil.isRtlLocale()) {
                // In right-to-left locales the text block is pinned to the right edge instead of
                // the padding-left edge.
                left = this.getWidth() - this.titleView.getMeasuredWidth();
                right = this.getWidth();
            } else {
                left = this.getPaddingLeft();
                right = left + this.titleView.getMeasuredWidth();
            }

            this.titleView.layout(left, 0, right, this.titleView.getMeasuredHeight());
            // The author line starts directly under the title, or at the top when there is no
            // title.
            y = 0 + this.titleView.getMeasuredHeight();
        } else {
            y = 0;
        }

        //RTL layout-related code for authorView
        if (this.authorView != null) {
            if (AndroidUtil.isRtlLocale()) {
                left = this.getWidth() - this.authorView.getMeasuredWidth();
                right = this.getWidth();
            } else {
                left = 0;
                right = this.authorView.getMeasuredWidth();
            }
            this.authorView.layout(left, y, right, y + this.authorView.getMeasuredHeight());
        }

        //RTL layout-related code for excerptView
        if (this.excerptView != null) {
            if (AndroidUtil.isRtlLocale()) {
                left = this.getWidth() - this.excerptView.getMeasuredWidth();
                right = this.getWidth();
            } else {
                left = 0;
                right = this.excerptView.getMeasuredWidth();
            }
            this.excerptView.layout(left, b - this.excerptView.getMeasuredHeight(), right, b);
        }

        if (this.overlayView != null)
            this.overlayView.layout(0, 0, r - l, b - t);
    }

    @Override
    public final void onHandle(BitmapManager$Handle key) {
        this.container.onTileReady(this);
    }

    @Override
    public final void onCleared() {
    }

    @Override
    public final void onStatus(Download$Status status) {
        // A missing, failed or timed-out download falls back to the text layout. updateState
        // changes views, so it is posted to the main thread.
        switch (status) {
            case NotFound:
            case Failed:
            case Timeout:
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    public void run() {
                        updateState();
                    }
                });
            default:
                break;
        }
    }

    @Override
    public final void onStateChanged(boolean visible, int position) {
        lastPosition = position;
        lastVisible = visible;
        if (shouldLoadImage(visible, position)) {
            // Loads only when moving into the loadable range, because imageCleared is true only at
            // the start or after a clear.
            if (imageCleared) {
                imageCleared = false;
                if (item != null && item.getImageUrl() != null) {
                    imageView.setImage(item.getImage());
                }
            }
        } else if (!imageCleared) {
            // Leaving the range drops the image by replacing the view. The shade and background
            // drawable move to a new FLImageView built from the old one.
            imageCleared = true;
            // Runs only on the UI thread, because it removes and adds child views.
            FlipboardManager.checkUIThread("TileView:doClear");
            // Detached so the discarded view no longer reports to this tile.
            imageView.setListener(null);
            imageView.removeView(shadeView);
            Drawable backgroundDrawable = imageView.getBackground();
            removeView(imageView);
            imageView = new FLImageView(getContext(), imageView);
            imageView.setBusyBottomRight(false);
            imageView.setFade(true);
            imageView.setBackgroundDrawable(backgroundDrawable);
            imageView.setListener(this);
            imageView.addView(shadeView);
            // Inserted at index 0 so the new image view stays beneath the text views and the
            // overlay.
            addView(imageView, 0);
        }
    }

    /**
     * Loads when the tile is visible and within two positions of the current one, or at position 0
     * even when hidden. For example, visible at 3 does not load, while hidden at 0 does.
     */
    private static boolean shouldLoadImage(boolean visible, int position) {
        return (visible && position >= -2 && position <= 2) || position == 0;
    }
}
