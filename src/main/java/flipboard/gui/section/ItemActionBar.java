/*
 * Renders a feed item's action row. bind picks which of the flip, like, comment and topic views
 * are visible from the item's service and capability flags. updateButtons and updateTopicStyle
 * then style those views for light or dark mode. When the primary item's service is flipboard, the
 * view observes that item's commentary while attached to a window and rewrites the activity line
 * with comment, like and share counts on each change. applyTopicColor stores a tint that
 * updateButtons reapplies on later restyles, and the attach, detach and click paths rely on state
 * that bind sets.
 */
package flipboard.gui.section;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.abtest.TopicTreatment;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.SocialHelper;
import flipboard.util.TopicHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Action bar for a {@link FeedItem}. Shows the number of comments, likes and shares for the item.
 * Allows users to flip, comment, like, and view the associated topic (tag).
 */
public class ItemActionBar extends FLRelativeLayout implements HasCommentaryItem$CommentaryChangedObserver {

    public FLCameleonImageView flipButton;
    public FLCameleonImageView likeButton;
    public FLCameleonImageView commentButton;
    public FLTextView relatedTopic;
    /**
     * Package-private, unlike the buttons above, yet written by the generated injector in the same
     * package; updateCommentary shows or hides it.
     */
    FLTextView activityText;

    /**
     * Set by bind; attach and detach add or remove this view as an observer of the primary item
     * only when it is true.
     */
    private boolean primaryIsFlipboard;
    FeedSectionLink topicLink;
    /**
     * -1 means no tint has been applied yet; applyTopicColor replaces it, and updateButtons checks
     * it to choose between the tinted and the default fancy flip button.
     */
    private int topicColor;
    private boolean inverted;
    /**
     * Null until bind runs; updateButtons does nothing while it is null.
     */
    private ConfigService configService;

    Section currentSection;
    FeedItem currentItem;

    public ItemActionBar(Context context) {
        super(context);
        topicColor = -1;
    }

    public ItemActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        topicColor = -1;
    }

    public ItemActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        topicColor = -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the view fields and listeners through the generated injector; they are null before
        // this, so inflation must finish before bind or setInverted.
        ButterKnife.inject(this);
    }

    /**
     * Toggles the style of the item action bar between a light background and a dark background.
     */
    public void setInverted(boolean inverted) {
        // Restyle only on a real change; dark bars give the activity text the screen background
        // color, light bars a meta text color.
        if (inverted != this.inverted) {
            this.inverted = inverted;
            updateButtons();
            updateTopicStyle();
            activityText.setTextColor(getResources().getColor(inverted ? R.color.screenBackground : R.color.textMetaDifferentBackground));
        }
    }

    /**
     * Configure this view to display the actions in the given {@link FeedItem}.
     */
    public final void bind(Section section, FeedItem item) {
        // Items without a social service name are treated as flipboard items for both config
        // lookup and button visibility.
        String service = item.socialServiceName();
        if (service == null) {
            service = "flipboard";
        }
        configService = FlipboardManager.instance.getConfigService(service);
        flipButton.setTag(item);
        // The service check sets base visibility and the capability flags below can only hide
        // further, so a non-flipboard item never shows like or comment even when canLike is true.
        if (service.equals("flipboard")) {
            likeButton.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);
        } else {
            likeButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        }
        if (!item.canShareLink) {
            flipButton.setVisibility(View.GONE);
        } else {
            flipButton.setVisibility(View.VISIBLE);
        }
        if (!item.canLike) {
            likeButton.setVisibility(View.GONE);
        }
        if (!item.canReply) {
            commentButton.setVisibility(View.GONE);
        }

        // Store the item before updateButtons, which reads currentItem.isLiked().
        currentItem = item;
        currentSection = section;
        updateButtons();
        updateTopicStyle();

        // When links exist, topicLink is whatever TopicHelper finds, possibly null; with no links
        // it is reset so an earlier item's link does not linger.
        if (currentItem.sectionLinks != null && !currentItem.sectionLinks.isEmpty()) {
            topicLink = TopicHelper.findTopicLink(currentItem);
            if (topicLink != null) {
                relatedTopic.setText(topicLink.title);
                relatedTopic.setVisibility(VISIBLE);
            } else {
                relatedTopic.setVisibility(GONE);
            }
        } else {
            topicLink = null;
            relatedTopic.setVisibility(GONE);
        }

        // A null primary service counts as not flipboard, so no commentary is observed or shown
        // for it.
        String primaryService = item.getPrimaryItem().service;
        primaryIsFlipboard = primaryService != null && primaryService.equals("flipboard");
        if (primaryIsFlipboard) {
            updateCommentary(item.getPrimaryItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Register and refresh on attach, since counts may have changed while the view was
        // detached and not observing.
        if (primaryIsFlipboard) {
            currentItem.getPrimaryItem().addObserver(this);
            updateCommentary(currentItem.getPrimaryItem());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stop receiving commentary updates when leaving the window, mirroring the registration in
        // onAttachedToWindow.
        if (primaryIsFlipboard) {
            currentItem.getPrimaryItem().removeObserver(this);
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem has) {
        updateCommentary(has);
    }

    /**
     * Update activityText to show the commentary (likes, comments, reposts) for the item.
     */
    private void updateCommentary(HasCommentaryItem source) {
        // Builds up to three phrases in comments, likes, shares order and joins them with one
        // template. For example, commentCount 1, likeCount 0 and shareCount 5 give the singular
        // comment string and the plural shares string with 5, while likes is dropped.
        String activity = null;
        CommentaryResult.Item item = source.commentary;
        if (item != null) {
            List<String> phrases = new ArrayList<>(3);
            String comments = formatCount(item.commentCount, R.string.one_comment, R.string.comments_placeholder);
            if (comments != null) {
                phrases.add(comments);
            }
            String likes = formatCount(item.likeCount, R.string.likes_one, R.string.likes_placeholder);
            if (likes != null) {
                phrases.add(likes);
            }
            String reposts = formatCount(item.shareCount, R.string.shares_one, R.string.shares_placeholder);
            if (reposts != null) {
                phrases.add(reposts);
            }

            if (!phrases.isEmpty()) {
                activity = Format.format(getResources().getString(R.string.x_activities_placeholder), phrases);
            }
        }

        // No commentary, or all counts at zero, hides the line and sets bottom padding from the
        // hyphenate dimension; a shown line sets bottom padding to zero.
        if (activity == null) {
            activityText.setVisibility(GONE);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                    getResources().getDimensionPixelOffset(R.dimen.hyphenate_item_page_padding));
        } else {
            activityText.setVisibility(VISIBLE);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        }
        // activity is null on the hidden path, which clears any earlier text.
        activityText.setText(activity);
    }

    private String formatCount(int count, int singularResId, int pluralResId) {
        // Zero or negative counts produce no phrase.
        if (count <= 0) {
            return null;
        }
        // Exactly one uses the singular resource; any other positive count, such as 2 or 40, uses
        // the plural template.
        String format = count == 1 ? getResources().getString(singularResId) : getResources().getString(pluralResId);
        return Format.format(format, count);
    }

    /**
     * Update colors of the topic button to match a light or dark background.
     */
    private void updateTopicStyle() {
        relatedTopic.setTextColor(getResources().getColor(TopicTreatment.getTitleRes(inverted)));
        relatedTopic.setBackgroundResource(TopicTreatment.getIconRes(inverted));
    }

    /**
     * Update buttons to show "liked" state or not.
     */
    final void updateButtons() {
        // Nothing is styled before bind sets configService.
        if (configService != null) {
            likeButton.setImageResource(R.drawable.social_action_bar_like);
            // Only the like icon reflects item state; the comment icon and the plain flip icon
            // pass false.
            AndroidUtil.styleCameleonImageView(likeButton, inverted, currentItem.isLiked());

            commentButton.setImageResource(R.drawable.social_action_bar_comment);
            AndroidUtil.styleCameleonImageView(commentButton, inverted, false);

            // Under the topic variant, a tint stored by applyTopicColor wins, and with topicColor
            // still -1 the untinted fancy button is used; outside the variant, the plain flip icon
            // is styled like the other buttons.
            if (TopicTreatment.isUseTopicVariant()) {
                if (TopicTreatment.isUseTopicVariant() && topicColor != -1) {
                    applyTopicColor(topicColor);
                } else {
                    flipButton.setImageResource(R.drawable.quick_share_fancy_button);
                }
            } else {
                flipButton.setImageResource(R.drawable.social_action_bar_flip);
                AndroidUtil.styleCameleonImageView(flipButton, inverted, false);
            }
        }
    }

    /**
     * Color the Flip button and background of the topic button.
     * @param color color to use.
     */
    public final void applyTopicColor(int color) {
        // Remember the color so that a later updateButtons, such as one from setInverted,
        // reapplies it under the topic variant.
        topicColor = color;

        // mutate gives this drawable its own state, so coloring its flip_button_fill layer does
        // not tint other drawables loaded from the same resource.
        LayerDrawable flip = (LayerDrawable) getResources().getDrawable(R.drawable.quick_share_fancy_button).mutate();
        GradientDrawable flipFill = (GradientDrawable) flip.findDrawableByLayerId(R.id.flip_button_fill);
        flipFill.setColor(color);
        flipButton.setImageDrawable(flip);

        // The same mutate step is applied to the topic background; API 21 and up wrap it in a
        // ripple, while older versions set it directly.
        GradientDrawable topicBg = (GradientDrawable) getResources().getDrawable(R.drawable.topic_bar_large_bg).mutate();
        topicBg.setColor(color);
        if (Build.VERSION.SDK_INT >= 21) {
            setRippleDrawable(topicBg);
        } else {
            //noinspection deprecation
            relatedTopic.setBackgroundDrawable(topicBg);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setRippleDrawable(GradientDrawable topicBg) {
        // Replaces the ripple's flip_button_fill layer with the tinted background, so the ripple
        // draws over the chosen color.
        RippleDrawable topicBgRipple = (RippleDrawable) getResources().getDrawable(R.drawable.topic_bar_large_bg_ripple);
        topicBgRipple.setDrawableByLayerId(R.id.flip_button_fill, topicBg);
        relatedTopic.setBackground(topicBgRipple);
    }

    /**
     * Opens the social card for the item and section from the last bind; the context must be a
     * FlipboardActivity or the cast throws ClassCastException.
     */
    public final void onSocialCommentClick() {
        HintManager.instance.recordAction("commentButtonTapped");
        FlipboardActivity activity = (FlipboardActivity) getContext();
        SocialHelper.openSocialCard(currentItem, currentSection, activity, UsageEvent.SocialCardNavFrom.layout_button);
    }
}
