/*
 * Base view for attribution rows, holding the shown item, its text and image views and optional
 * like, comment and share buttons that subclasses fill in. updateAttributionState refreshes button
 * icons and text colour only when something they depend on changed since the last call. While
 * attached to a window, the view observes commentary on the original of observedItem's primary
 * item. Change callbacks are posted to the main thread, where updateCounts writes the new counts
 * into the buttons before refreshing state. The helpers size children from their layout params and
 * place them in a vertically centred row.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.List;

public abstract class AttributionBase extends ViewGroup implements Attribution, HasCommentaryItem$CommentaryChangedObserver {
    /* Configuration */
    protected final int margin = getResources().getDimensionPixelSize(R.dimen.spacing_small);
    /**
     * Horizontal gap that layoutChildrenRow adds after each visible child.
     */
    protected final int itemSpacing = getResources().getDimensionPixelSize(R.dimen.attribution_item_spacing);
    protected boolean inverted;

    protected FlipboardActivity activity;
    protected Section section;
    protected FeedItem feedItem;
    protected FLTextView textView;
    protected FLImageView imageView;
    protected FLImageView secondaryImageView;
    protected AttributionButtonWithText likeButton;
    protected AttributionButtonWithText commentButton;
    protected AttributionButtonWithText shareButton;
    /**
     * Detach removes the observer from the same chain that attach added it to, so this field must
     * hold the same item across both calls or the removal misses.
     */
    protected FeedItem observedItem;
    protected List<View> childViews;

    /* State of the last button update */
    protected boolean liked;
    /**
     * Together with liked, caches the like state from the last update so updateAttributionState
     * can skip redrawing the like button when neither changed.
     */
    protected boolean hasLikes;

    protected boolean lastInverted;
    /**
     * False until the first updateAttributionState call, which forces every button and the text
     * colour to be drawn once.
     */
    protected boolean initialized;

    public AttributionBase(Context context) {
        super(context);
    }

    public AttributionBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Row height is the tallest measured child, and the first loop counts GONE children too. Each
     * visible child is centred in that height: with a row height of 40 and a child of 20, its top
     * is y + 10. x then advances by the child's width plus itemSpacing, and the row height is
     * returned.
     */
    protected final int layoutChildrenRow(int x, int y, List<View> childViews) {
        int height = 0;

        for (View childView : childViews) {
            height = Math.max(height, childView.getMeasuredHeight());
        }

        for (View childView : childViews) {
            if (childView.getVisibility() != GONE) {
                int childViewTop = y + (height / 2) - (childView.getMeasuredHeight() / 2);
                childView.layout(x, childViewTop, x + childView.getMeasuredWidth(), childViewTop + childView.getMeasuredHeight());
                x += childView.getMeasuredWidth() + itemSpacing;
            }
        }

        return height;
    }

    /**
     * Uses the layout params' width and height directly as exact sizes, so they are expected to
     * hold concrete pixel values.
     */
    protected static void measureExactly(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
    }

    protected void updateAttributionState() {
        // True only when the item's commentary reports at least one like.
        boolean hasLikeCount = (feedItem != null) && (feedItem.commentary != null) && (feedItem.commentary.likeCount > 0);

        // With no social service name, icons come from the "flipboard" service config.
        String socialService = feedItem.socialServiceName();
        if (socialService == null) {
            socialService = "flipboard";
        }

        ConfigService configService = FlipboardManager.instance.getConfigService(socialService);

        // The like button is redrawn on the first call, or when the liked flag, the presence of
        // likes or the inversion changed; the cached values are then updated for the next
        // comparison.
        if ((!initialized) ||
                (feedItem.isLiked != liked) ||
                (hasLikes != hasLikeCount) ||
                (lastInverted != inverted)) {
            liked = feedItem.isLiked;
            if (likeButton != null) {
                likeButton.updateButton(configService,
                        AttributionButtonWithText.Type.like, liked, inverted);
            }
            hasLikes = hasLikeCount;
        }

        // Comment and share icons and the text colour depend only on inversion, so they are
        // redrawn only on the first call or when inversion flips; these buttons are never drawn as
        // selected.
        if ((!initialized) ||
                (lastInverted != inverted)) {
            if (commentButton != null) {
                commentButton.updateButton(configService,
                        AttributionButtonWithText.Type.comment, false, inverted);
            }

            if (shareButton != null) {
                shareButton.updateButton(configService,
                        AttributionButtonWithText.Type.share, false, inverted);
            }

            if (inverted) {
                textView.setTextColor(getResources().getColor(R.color.text_white));
            } else {
                textView.setTextColor(getResources().getColor(R.color.text_dark));
            }
        }

        // Set only after both checks, so each check compares against the previous call's values.
        initialized = true;
        lastInverted = inverted;
    }

    @Override
    public void onCommentaryChanged(final HasCommentaryItem item) {
        // The view update is posted to the main thread instead of running on the thread that
        // delivered the callback.
        FlipboardManager.instance.postToMainThread(new Runnable() {
            @Override
            public void run() {
                updateCounts(item.commentary);
            }
        });
    }

    /**
     * A null item leaves the counts untouched but still refreshes the button state.
     */
    protected void updateCounts(CommentaryResult.Item item) {
        if (item != null) {
            if (commentButton != null) {
                commentButton.setNumber(item.commentCount);
            }
            if (likeButton != null) {
                likeButton.setNumber(item.likeCount);
            }
            if (shareButton != null) {
                shareButton.setNumber(item.shareCount);
            }
        }

        updateAttributionState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (observedItem != null) {
            // Registers on the original of the primary item, so commentary changes on that
            // underlying item reach onCommentaryChanged.
            observedItem.getPrimaryItem().getOriginal().addObserver(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (observedItem != null) {
            observedItem.getPrimaryItem().getOriginal().removeObserver(this);
        }
    }

}
