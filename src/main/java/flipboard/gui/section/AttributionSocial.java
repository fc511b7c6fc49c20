/*
 * Shows a social attribution block for a feed item's original post. It has an author line built
 * from the share_on string with the author's name in bold, the service icon, and like, comment and
 * share buttons added only for the actions the post allows. bind stores the item, section and
 * buttons, then forces a full refresh through updateAttributionState. Later calls to
 * updateAttributionState redraw only what changed: liked state, whether there are likes, or
 * inversion. onMeasure stacks the author line above the buttons, and onLayout places the icon left
 * of the text, with the buttons passed to layoutChildrenRow below it.
 */
package flipboard.gui.section;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Format;

import java.util.ArrayList;

public class AttributionSocial extends AttributionBase {
    /**
     * The original post, read by updateAttributionState and setInverted. It is null until bind
     * runs.
     */
    FeedItem originalItem;


    public AttributionSocial(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the context to be a FlipboardActivity, which is later used to inflate
        // the buttons.
        this.activity = (FlipboardActivity) context;
        this.childViews = new ArrayList<>();
        // A click anywhere on the block goes to the attribution click handler.
        setOnClickListener(new AttributionSocial$AttributionClick(this));
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // These two base-class views are looked up directly by ID.
        this.textView = (FLTextView) findViewById(R.id.follow_metadata_root_title);
        this.secondaryImageView = (FLImageView) findViewById(R.id.follow_metadata_root_service_icon);
        ButterKnife.inject(this);
    }

    @Override public final void bind(final Section section, FeedItem item) {
        this.observedItem = item;
        this.section = section;
        setTag(item);

        feedItem = item.getPrimaryItem();
        originalItem = feedItem.getOriginal();
        // The service config comes from the original post, not from the wrapping item.
        ConfigService service = FlipboardManager.instance.getConfigService(originalItem.socialServiceName());
        final String displayName = originalItem.getAuthorDisplayName();
        if (displayName != null) {
            textView.setVisibility(View.VISIBLE);
            final String text = Format.format(getResources().getString(R.string.share_on), displayName, service.displayName());
            SpannableString styledText = new SpannableString(text);
            // Bolds the first displayName.length() characters of the formatted text. For example,
            // a 5-letter name gives a bold span over indexes 0 to 5.
            styledText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, displayName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(styledText);
        } else {
            textView.setVisibility(View.GONE);
        }
        // The icon is hidden for the googlereader service or when the config has no icon64URL.
        if (originalItem.service.equals("googlereader") || service.icon64URL == null) {
            secondaryImageView.setVisibility(View.GONE);
        } else {
            secondaryImageView.setImage(service.icon64URL);
        }

        if (originalItem.canLike) {
            // Each allowed action inflates its own button and gives it a fixed ID. The button is
            // then added both to this view and to childViews, so onMeasure and onLayout include
            // it.
            this.likeButton = (AttributionButtonWithText) View.inflate(this.activity, R.layout.attribution_with_text_button, null);
            this.likeButton.setId(R.id.attribution_like);
            addView(this.likeButton);
            this.childViews.add(this.likeButton);
            this.likeButton.setTag(originalItem);
            this.likeButton.setOnClickListener(new AttributionSocial$LikeClick(this, section));
        }

        if (originalItem.canReply) {
            this.commentButton = (AttributionButtonWithText) View.inflate(this.activity, R.layout.attribution_with_text_button, null);
            this.commentButton.setId(R.id.attribution_comment);
            this.childViews.add(this.commentButton);
            // The comment button is tagged with the bound item, while the like button is tagged
            // with the original post.
            this.commentButton.setTag(item);
            addView(this.commentButton);
            this.commentButton.setOnClickListener(new AttributionSocial$CommentClick(this, section));
        }

        if (originalItem.canShare(service)) {
            this.shareButton = (AttributionButtonWithText) View.inflate(this.activity, R.layout.attribution_with_text_button, null);
            this.shareButton.setId(R.id.attribution_share);
            addView(this.shareButton);
            this.childViews.add(this.shareButton);
            this.shareButton.setOnClickListener(new AttributionSocial$ShareClick(this, section, item));
        }

        // Counts are refreshed only when the post allows liking or replying.
        if ((originalItem.canReply) || (originalItem.canLike)) {
            updateCounts(originalItem.commentary);
        }

        // Clearing initialized makes updateAttributionState restyle every button and the text,
        // whatever the cached state says.
        initialized = false;
        updateAttributionState();
    }

    @Override public void setInverted(boolean inverted) {
        // Restyles only on a real change, and only after bind has set originalItem. The background
        // is reset on every call.
        if (inverted != this.inverted) {
            this.inverted = inverted;

            if (originalItem != null) {
                updateAttributionState();
            }
        }
        setBackgroundResource(inverted ? R.drawable.section_label_background : R.drawable.section_label_background_rounded);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        int sw = secondaryImageView.getMeasuredWidth();
        // The width left for text beside the icon and a margin on each side. For example, w 300,
        // icon 40 and margin 10 give 240.
        int lw = w - sw - margin * 2;

        int requiredHeight = 0;

        // This is the case where we inflate in XML but set to gone in Java.
        if (textView.getVisibility() != View.GONE) {
            textView.measure(View.MeasureSpec.makeMeasureSpec(lw, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec
                    .UNSPECIFIED));
            requiredHeight += textView.getMeasuredHeight() + margin;
        }
        // This is the case where we inflate in XML but set to gone in Java.
        if (secondaryImageView.getVisibility() != View.GONE) {
            // The icon is measured as a square as tall as the text.
            int size = textView.getMeasuredHeight();
            secondaryImageView.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View
                    .MeasureSpec.EXACTLY));
        }
        int buttonHeightPixels = getResources().getDimensionPixelSize(R.dimen.feed_context_button_height);
        int buttonHeight = 0;
        // buttonHeight is overwritten on each pass, so only the last visible button's height
        // counts, not a sum.
        for (View button : this.childViews) {
            if (button.getVisibility() != GONE) {
                button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(buttonHeightPixels,
                        View.MeasureSpec.EXACTLY));
                buttonHeight = button.getMeasuredHeight();
            }
        }

        // Extra spacing only when the author line takes up height.
        setMeasuredDimension(w, requiredHeight + buttonHeight + (requiredHeight > 0 ? margin : 0));
    }

    @Override protected final void updateAttributionState() {
        // True only when commentary exists and has at least one like.
        boolean hasCounts = originalItem.commentary != null && originalItem.commentary.likeCount > 0;

        String serviceId = originalItem.socialServiceName();
        if (serviceId == null) {
            // Falls back to the flipboard service config when the post names no social service.
            serviceId = "flipboard";
        }
        ConfigService service = FlipboardManager.instance.getConfigService(serviceId);

        // The like button is redrawn on a full refresh, or when the liked state, the presence of
        // likes or the inversion differs from the cached values. The cached values are then
        // updated.
        if (!initialized ||
                originalItem.isLiked != liked ||
                hasLikes != hasCounts ||
                lastInverted != inverted) {
            liked = originalItem.isLiked;
            if (likeButton != null) {
                likeButton.updateButton(service, AttributionButtonWithText.Type.like, liked, inverted);
            }
            hasLikes = hasCounts;
        }


        // The comment and share buttons and the text color depend only on inversion, so they skip
        // the like checks.
        if (!initialized || lastInverted != inverted) {
            if (commentButton != null) {
                commentButton.updateButton(service, AttributionButtonWithText.Type.comment, false, inverted);
            }
            if (shareButton != null) {
                shareButton.updateButton(service, AttributionButtonWithText.Type.share, false, inverted);
            }
            final int textColor = inverted ? R.color.attribution_dark : R.color.attribution_like;
            textView.setTextColor(getResources().getColor(textColor));
        }

        // Recording the state last lets the next call compare against what was just drawn.
        initialized = true;
        lastInverted = inverted;
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = margin;
        int x = margin;

        // With the icon gone, sr stays at x, so the icon gets zero width and the text starts two
        // margins in. With margin 10 and a 30-pixel icon, the icon spans 10 to 40 and the text
        // starts at 50.
        int sr = x;
        if (secondaryImageView.getVisibility() != View.GONE) {
            sr = x + secondaryImageView.getMeasuredWidth();
        }
        secondaryImageView.layout(x, y, sr, y + secondaryImageView.getMeasuredHeight());

        x = sr + margin;
        int mr = x + textView.getMeasuredWidth();
        int mb = y + textView.getMeasuredHeight();
        textView.layout(x, y, mr, mb);

        // Buttons start one margin below the bottom of the text. For example, margin 10 and text
        // 30 high give mb 40 and y 50.
        y = margin + mb;

        layoutChildrenRow(x, y, childViews);
    }
}
