/*
 * Fills a tablet social bar with who posted an item: an optional curator row when a Flipboard item
 * wraps another, the original author or source, a service badge, an excerpt, a relative timestamp
 * and activity counts. populateStatus reads the item, sourceItem, commentaryItem, service and
 * section fields, so callers set those before calling it. onCommentaryChanged re-runs it on this
 * view. Author rows carry their FeedItem as a view tag, and onClick passes that tag to the social
 * card. The nested StatusContainer sizes the author row to the width left over by its sibling
 * views, and draw can swap the whole bar for the action bar.
 */
package flipboard.gui;


import flipboard.app.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;

public class SocialBarTablet extends LinearLayout implements View.OnClickListener, HasCommentaryItem$CommentaryChangedObserver {
    public static final Log log = Log.getLogger("social-bar");

    /**
     * Drawn alone in place of the bar while showActionBar is true; see draw.
     */
    public FLActionBar actionBar;
    public FeedItem item;
    /**
     * Config of the item's own service, used for the badge icon and the activity icon in
     * populateStatus; it is not the local service looked up for the curator row.
     */
    public ConfigService service;
    /**
     * Gives the host name or URL fallback when the item has no social context and no author link,
     * so it must be set in that case.
     */
    public FeedItem sourceItem;
    /**
     * Source of the activity counts shown on the bar; this view removes itself as its observer on
     * window detach.
     */
    public FeedItem commentaryItem;
    /**
     * Its tocSection remote id goes into the excerpt's link extras, so it must be set when the
     * item has section links.
     */
    public Section section;
    public boolean showActionBar;

    public SocialBarTablet(Context context) {
        super(context);
    }

    public SocialBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public SocialBarTablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fills the status views under view from the fields. It looks children up by id, so view must
     * hold the social bar layout, as this bar does when onCommentaryChanged passes itself.
     */
    public final void populateStatus(View view) {
        final FeedItem primaryItem = item.getPrimaryItem();
        // The curator row is shown only when the primary item wraps a different original and its
        // service is "flipboard"; otherwise its visibility is left as it was.
        if (primaryItem != primaryItem.getOriginal() && "flipboard".equals(primaryItem.service)) {
            View curator = view.findViewById(R.id.social_bar_status_curator);
            AndroidUtil.setVisibilityIfChanged(curator, View.VISIBLE);
            FLImageView byline = (FLImageView) curator.findViewById(R.id.social_bar_status_image);
            FLLabelTextView name = (FLLabelTextView) curator.findViewById(R.id.social_bar_status_author);
            FLImageView magazineIcon = (FLImageView) curator.findViewById(R.id.social_bar_status_magazine_icon);
            FLLabelTextView magazine = (FLLabelTextView) curator.findViewById(R.id.social_bar_status_magazine);

            FeedSectionLink magLink = null;
            
            if (primaryItem.authorImage != null && primaryItem.authorImage.getImage() != null) {
                byline.setImage(primaryItem.authorImage.getImage());
            } else {
                byline.setBitmap(R.drawable.default_user_gray);
            }

            name.setText(primaryItem.getAuthorDisplayName());
            // Looked up by the primary item's service; it shadows the field service, which the
            // badge below still uses.
            ConfigService service = FlipboardManager.instance.getConfigService(primaryItem.service);
            if (service != null && service.icon16URL != null) {
                magazineIcon.setImage(service.icon16URL);
            }
            
            // Find the curator's magazine link
            if (primaryItem.sectionLinks != null && primaryItem.sectionLinks.size() > 0) {
                for (FeedSectionLink link : primaryItem.sectionLinks) {
                    if (link.type != null && link.type.equals("magazine")) {
                        magLink = link;
                        break;
                    }
                }
            }
            
            if (magLink != null && magLink.title != null) {
                magazine.setText(magLink.title);
            }

            // This tag is what onClick hands to the social card.
            curator.setTag(primaryItem);
            curator.setOnClickListener(this);
        }

        // The original author row is bound in every case, with or without a curator row.
        final FeedItem original = item.getPrimaryItem().getOriginal();
        View originalView = view.findViewById(R.id.social_bar_original_author_view);
        originalView.setTag(original);
        originalView.setOnClickListener(this);

        FLImageView imageView;
        imageView = (FLImageView) originalView.findViewById(R.id.social_bar_status_image);
        // With social context the row shows the original author's picture; without it, the item's
        // author link or its source host stands in.
        boolean hasSocialContext = item.hasSocialContext();
        String fallbackDisplayName = original.getAuthorDisplayName();

        if (hasSocialContext) {
            if (original.authorImage != null && original.authorImage.getImage() != null) {
                imageView.setImage(original.authorImage.getImage());
            } else {
                imageView.setBitmap(R.drawable.default_user_gray);
            }
        } else {
            
            FeedSectionLink linkView = null;
            if (item.sectionLinks != null && item.sectionLinks.size() > 0) {
                for (FeedSectionLink link : item.sectionLinks) {
                    if (link.type != null && link.type.equals("author")) {
                        linkView = link;
                        break;
                    }
                }
            }

            if (linkView != null && linkView.image != null && linkView.image.getImage() != null) {
                AndroidUtil.setVisibilityIfChanged(imageView, VISIBLE);
                imageView.setImage(linkView.image.getImage());
            } else {
                AndroidUtil.setVisibilityIfChanged(imageView, View.GONE);
            }
        
            // Name fallback order: author link title, then sourceItem's host display name, then
            // the host parsed from sourceURL; if none applies, the original author's display name
            // stays. sourceItem is read here, so it must be non-null when there is no author link.
            if (linkView != null) {
                fallbackDisplayName = linkView.title;
            } else if (sourceItem.hostDisplayName != null) {
                fallbackDisplayName = sourceItem.hostDisplayName;
            } else if (sourceItem.sourceURL != null) {
                fallbackDisplayName = HttpUtil.getHost(sourceItem.sourceURL);
            }
        }
        
        // A null name leaves the label's previous text in place.
        if (fallbackDisplayName != null) {
            FLTextIntf authorName = (FLTextIntf) view.findViewById(R.id.social_bar_original_author_name);
            authorName.setText(fallbackDisplayName);
        }

        FLImageView badge = (FLImageView) view.findViewById(R.id.social_bar_badge);
        // The badge shows the field service's icon only for items with social context and an icon
        // URL; every other case hides it.
        if (hasSocialContext) {
            AndroidUtil.setVisibilityIfChanged(badge, VISIBLE);
            if (service != null && service.icon16URL != null) {
                badge.setImage(service.icon16URL);
            } else {
                AndroidUtil.setVisibilityIfChanged(badge, View.GONE);
            }
        } else {
            AndroidUtil.setVisibilityIfChanged(badge, View.GONE);
        }

        TextView excerpt = (TextView) view.findViewById(R.id.social_bar_excerpt);

        // Only the first inline item is checked, and only when it has an audio URL.
        FeedItem inlineAudioItem = item.inlineItems != null && item.inlineItems.size() > 0 && item.inlineItems.get(0).audioURL != null ? item.inlineItems.get(0) : null;

        // Excerpt source: the item's own description for audio items, else the inline audio item's
        // description, else the original's plain text.
        String text;
        if (item.type.equals("audio")) {
            text = item.description;
        } else if (inlineAudioItem != null && inlineAudioItem.type.equals("audio")) {
            text = inlineAudioItem.description;
        } else {
            text = original.getPlainText();
        }

        if (text != null && text.length() > 0) {
            // Long text is cut to 1000 characters with an ellipsis before links are applied.
            text = JavaUtil.truncateWithEllipsis(text, 1000);
            // With section links, the text gets tappable links whose extras name this section as
            // the origin.
            if (item.sectionLinks != null && item.sectionLinks.size() > 0) {
                Bundle extras = new Bundle();
                extras.putString("source", "sectionLink");
                extras.putString("originSectionIdentifier", section.tocSection.remoteid);
                extras.putString("linkType", "magazine");
                SocialHelper.setLinkedText(excerpt, text, item.sectionLinks, extras);
            } else {
                excerpt.setText(text);
            }
        } else {
            // Empty or null text hides the excerpt.
            excerpt.setVisibility(View.GONE);
        }

        StringBuilder time = new StringBuilder();
        // dateCreated is scaled by 1000 to milliseconds; the long literal makes the product long,
        // so e.g. 1,400,000,000 becomes 1,400,000,000,000 without overflowing int.
        time.append(JavaUtil.formatTimeAgo(getContext(), original.dateCreated * 1000L));
        // An audience name, when present, follows the time after the dot separator string.
        if (item.visibilityDisplayName != null) {
            time.append(getResources().getString(R.string.dot));
            time.append(item.visibilityDisplayName);
        }
        FLTextIntf timeLabel = (FLTextIntf) view.findViewById(R.id.social_bar_time);
        timeLabel.setText(time.toString());
        
        FLTextIntf activityLabel = (FLTextIntf) view.findViewById(R.id.social_bar_activity);
        FLCameleonImageView activityIcon = (FLCameleonImageView) view.findViewById(R.id.social_bar_activity_icon);
        // Counts come from commentaryItem, which must be non-null here; an empty result leaves the
        // label and icon as they were.
        String activityLabelText = SocialFormatter.formatActivityCounts(getContext(), commentaryItem);
        if (activityLabelText != null && activityLabelText.length() > 0) {
            activityLabel.setText(activityLabelText);
            activityLabel.setVisibility(View.VISIBLE);
            // The icon is shown only when a service is known; the label can show without it.
            if (service != null) {
                activityIcon.setImageResource(AndroidUtil.getServiceIconResource(service));
                AndroidUtil.styleCameleonImageView(activityIcon, false, false);
                activityIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the FeedItem stored by populateStatus on the curator or original author row,
        // the views this method gives this listener.
        SocialHelper.showSocialCard(view, section, (FeedItem) view.getTag(), item, UsageEvent.SocialCardNavFrom.detail_button);
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem item) {
        // Rebinds the whole bar from the fields, picking up the new counts.
        populateStatus(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes this view from both items' observers so they stop calling onCommentaryChanged
        // after it leaves the window; the null checks cover a bar that was never bound.
        if (commentaryItem != null) {
            commentaryItem.removeObserver(this);
        }
        if (sourceItem != null) {
            sourceItem.removeObserver(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Row that gives the author view whatever width its sibling views leave.
     */
    public static class StatusContainer extends LinearLayout {
        private View contentView;
        private View timestampView;
        private View auxiliaryView;
        private View iconView;
        private View actionView;

        public StatusContainer(Context context) {
            super(context);
        }

        public StatusContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Children must be measured first, because the widths subtracted below are their
            // measured widths.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);

            contentView = findViewById(R.id.social_bar_original_author_view);
            timestampView = findViewById(R.id.social_bar_status_timestamp);
            auxiliaryView = findViewById(R.id.social_bar_status_curator);
            iconView = findViewById(R.id.social_bar_status_icon);
            actionView = findViewById(R.id.social_bar_action);

            // A visible action view takes its own width plus its right margin counted twice.
            if (actionView.getVisibility() == VISIBLE) {
                width = (int) (width - actionView.getMeasuredWidth()
                        - getResources().getDimension(R.dimen.social_bar_action_right_margin) * 2.0F);
            }

            // Example: 800 px available and a 100 px action with an 8 px margin leave 684;
            // subtracting a 200 px curator, 80 px timestamp and 24 px icon leaves 380 for the
            // author view.
            width = width - auxiliaryView.getMeasuredWidth() - timestampView.getMeasuredWidth() - iconView.getMeasuredWidth();

            // Only the author view is remeasured, at that exact width with the original height
            // spec; the container's own size from super.onMeasure stands.
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Redraws only when the value changes.
     */
    public final void setShowActionBar(boolean showActionBar) {
        if (this.showActionBar != showActionBar) {
            this.showActionBar = showActionBar;
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // While the action bar is shown, only the action bar is drawn
        if (showActionBar) {
            // The canvas is shifted to the action bar's position because its draw works in its own
            // coordinates; save and restore undo the shift.
            canvas.save();
            canvas.translate(actionBar.getLeft(), actionBar.getTop());
            actionBar.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
