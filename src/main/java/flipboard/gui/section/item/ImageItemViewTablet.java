/*
 * Lays out one feed item on a tablet as an image filling the content area, with a title and one
 * Attribution view drawn over its lower part and a centered play button for video items. bind
 * fills the views and stores the Section, which onMeasure needs when it replaces the attribution
 * with the attribution_image layout for cells under 300 dp wide. onStateChanged loads the image
 * when the page state is accepted, or swaps in a fresh FLImageView to drop it. onLayout places the
 * attribution above the bottom inset, the title on top of it and the gradient at the image bottom.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewIntf;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.Attribution;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

/**
 * Tablet item view showing a full-size image with its title and attribution on top.
 */
public class ImageItemViewTablet extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, FLViewIntf, ItemView {
    private final int horizontalPadding;
    FLImageView image;
    FLStaticTextView title;
    Attribution attribution;
    FeedItem item;
    /**
     * The shadow_overlay view; onMeasure measures it only when the title is visible.
     */
    private View bottomGradient;

    /**
     * Saved in onFinishInflate so each replacement image in onStateChanged gets the same look and
     * params.
     */
    private Drawable imageBackground;
    private Drawable imageForeground;
    private ViewGroup.LayoutParams imageLayoutParams;
    private boolean imageDeferred;
    ImageButton videoButton;
    private boolean pageVisible;
    /**
     * Starts at Integer.MAX_VALUE, so a bind before any onStateChanged passes that value to
     * AndroidUtil.isValidOrientation.
     */
    private int pageOffset = Integer.MAX_VALUE;
    /**
     * Kept so onMeasure can bind a newly inflated attribution view.
     */
    private Section section;
    /**
     * Set after the one swap in onMeasure; a later, wider measure does not swap back.
     */
    private boolean attributionAdded;

    public ImageItemViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((Activity) this.getContext()).registerForContextMenu(this);

        this.image = (FLImageView) findViewById(R.id.list_item_image);
        this.image.setOnClickListener(this);
        this.image.setOnLongClickListener(this);
        this.imageLayoutParams = image.getLayoutParams();
        this.imageBackground = image.getBackground();
        this.imageForeground = image.getForeground();

        this.title = (FLStaticTextView) findViewById(R.id.list_item_title);
        this.attribution = (Attribution) findViewById(R.id.attribution);

        this.bottomGradient = findViewById(R.id.shadow_overlay);
    }

    @Override
    public final void bind(final Section section, final FeedItem item) {
        this.item = item;
        this.section = section;
        setTag(item);

        // item.type must be non-null; video items get a play button whose click goes straight to
        // performClick.
        if (item.type.equals("video")) {
            this.videoButton = new ImageButton(this.getContext());
            videoButton.setBackgroundDrawable(null);
            videoButton.setImageResource(R.drawable.video_play_button);
            videoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
            addView(videoButton);
        }

        // When the state is not accepted, loading waits for onStateChanged and only the original
        // width and height are passed to the view.
        if (AndroidUtil.isValidOrientation(pageVisible, pageOffset)) {
            this.image.setImage(item.getImage());
        } else {
            imageDeferred = true;

            Image itemImage = item.getImage();
            if (itemImage != null) {
                image.setSize(itemImage.original_width, itemImage.original_height);
            }
        }

        String itemTitleText = item.getStrippedTitle();
        // The title is hidden only when neither the stripped title nor the display title exists.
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

        this.attribution.bind(section, item);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public final void onStateChanged(boolean visible, int pageOffset) {
        this.pageVisible = visible;
        this.pageOffset = pageOffset;

        FlipboardManager.checkUIThread("ImageItemTablet:onPageOffsetChange");

        // Deferred images load once the state is accepted; unlike the phone view, no palette
        // listener is attached.
        if (AndroidUtil.isValidOrientation(visible, pageOffset)) {
            // if we were delayed at loading the bitmap before.
            if (imageDeferred) {
                imageDeferred = false;
                image.setImage(item.getImage());
            }
        } else {
            // Already deferred means the image was already swapped, so nothing more is done.
            if (imageDeferred) {
                return;
            }
            imageDeferred = true;

            // Re-adding at index 0 keeps the image drawn beneath the attribution, title, gradient
            // and play button.
            removeView(image);
            image = new FLImageView(getContext(), image);
            image.setBackgroundDrawable(imageBackground);
            image.setForeground(imageForeground);
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
            addView(image, 0, imageLayoutParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int canvasWidth = MeasureSpec.getSize(widthMeasureSpec);
        int canvasHeight = MeasureSpec.getSize(heightMeasureSpec);

        // narrow cells swap in the small attribution once
        int density = (int) (canvasWidth / getResources().getDisplayMetrics().density);
        // Example: 900 px at density 3.0 gives 300 dp and no swap; 600 px gives 200 and swaps. The
        // new view takes the old id and is bound with the stored section and item before it is
        // added last.
        if (density < 300 && !attributionAdded) {
            this.removeView((View) attribution);
            attribution = (Attribution) View.inflate(getContext(), R.layout.attribution_image, null);
            attribution.setId(R.id.attribution);
            attribution.bind(section, item);
            this.addView((View) attribution);
            attributionAdded = true;
        }

        int contentWidth = canvasWidth - getPaddingLeft() - getPaddingRight();
        int contentHeight = canvasHeight - getPaddingTop() - getPaddingBottom();

        int textWidth = contentWidth - horizontalPadding * 2;
        int textHeight = contentHeight - getPaddingBottom() * 2;

        // Always inverted, since the attribution always sits over the image.
        attribution.setInverted(true);
        // The image is measured to the exact content size, so it fills the cell whatever its
        // aspect.
        image.measure(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY)
        );
        // The attribution is narrowed by horizontalPadding on each side, matching the left inset
        // used in onLayout.
        attribution.measure(
                MeasureSpec.makeMeasureSpec(contentWidth - horizontalPadding * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight - horizontalPadding * 2, MeasureSpec.AT_MOST)
        );

        if (title.getVisibility() == View.VISIBLE) {
            title.measure(
                    MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.AT_MOST)
            );

            // The gradient is 1.5 times attribution plus title height, e.g. 80 + 120 = 200 px
            // gives 300 px; with no visible title it is not measured here.
            bottomGradient.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            (int)((attribution.getMeasuredHeight() + title.getMeasuredHeight()) * 1.5),
                            MeasureSpec.EXACTLY
                    )
            );
        }

        if (this.videoButton != null) {
            this.videoButton.measure(
                    MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST)
            );
        }

        this.setMeasuredDimension(canvasWidth, canvasHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int contentLeft = getPaddingLeft();
        int contentTop = getPaddingTop();

        int contentBottom = bottom - top - getPaddingBottom();

        image.layout(contentLeft, contentTop, contentLeft + image.getMeasuredWidth(), contentTop + image.getMeasuredHeight());

        // Align the bottom of the text with the bottom of the image less padding.
        int attributionLeft = contentLeft + horizontalPadding;
        int attributionBottom = contentBottom - horizontalPadding;
        attribution.layout(
                attributionLeft,
                attributionBottom - attribution.getMeasuredHeight(),
                attributionLeft + attribution.getMeasuredWidth(),
                attributionBottom
        );

        if (title.getVisibility() == View.VISIBLE) {
            // The title is indented by a second horizontalPadding and rests directly on top of the
            // attribution.
            int textLeft = attributionLeft + horizontalPadding;
            int textBottom = attributionBottom - attribution.getMeasuredHeight();
            title.layout(textLeft, textBottom - title.getMeasuredHeight(), textLeft + title.getMeasuredWidth(), textBottom);
            // White text when the image reaches down to or past the title top; otherwise the
            // image_title_text color.
            if (image.getBottom() >= title.getTop()) {
                title.setTextColor(getResources().getColor(R.color.text_white));
            } else {
                title.setTextColor(getResources().getColor(R.color.image_title_text));
            }
        }

        if (bottomGradient.getVisibility() == View.VISIBLE) {
            // The gradient ends at the image bottom and extends upward by its measured height.
            bottomGradient.layout(0, image.getBottom() - bottomGradient.getMeasuredHeight(), bottomGradient.getMeasuredWidth(), image.getBottom());
        }

        if (this.videoButton != null) {
            // The play button is centered on the image from the measured sizes.
            int videoLeft = image.getLeft() + (image.getMeasuredWidth() / 2 - videoButton.getMeasuredWidth() / 2);
            int videoTop = image.getTop() + image.getMeasuredHeight() / 2 - videoButton.getMeasuredHeight() / 2;
            videoButton.layout(videoLeft, videoTop, videoLeft + videoButton.getMeasuredWidth(), videoTop + videoButton.getMeasuredHeight());
        }
    }

    /**
     * Forwards clicks from the image to this view so a tap on it counts as a tap on the item.
     */
    @Override
    public void onClick(View v) {
        performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        return performLongClick();
    }
}
