/*
 * Renders the tablet attribution strip for a feed item: who posted it, which magazine or original
 * author it came through, a time, counts and reason line, a service icon and an optional topic
 * tag. bind resolves the primary and original items into observedItem, feedItem and sourceItem,
 * fills the child views and builds navExtras. It then calls updateCounts, which assembles the
 * reason row and calls updateAttributionState to apply colours for the inverted state. onMeasure
 * and onLayout stack the children in rows: magazine line, image with name and topic tag, author
 * row, then flavor icon with reason text. bind must run before updateCounts and
 * updateAttributionState, which read the fields it sets.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.SocialFormatter;
import flipboard.gui.item.ItemView;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;
import flipboard.util.TopicHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * imageView, textView, secondaryImageView, activity, feedItem, observedItem, section, inverted and
 * margin are inherited; this class assigns most of them and reads them all.
 */
public class AttributionTablet extends AttributionBase implements ItemView {
    private FLTextView reasonText;
    private FLTextView magazineText;
    private ImageView authorIcon;
    /**
     * Holds the author icon and name label as one row for layoutChildrenRow; assigned only in
     * bind's non-magazine reshare branch.
     */
    private List<View> authorViews;
    private FLLabelTextView authorNameLabel;
    /**
     * Recreated on every bind and handed to each section-link text, so taps carry the source,
     * origin section id and link type.
     */
    private Bundle navExtras;
    protected FLLabelTextView topicLabel;
    /**
     * Holds the resharing item when the primary item differs from its original; bind does not
     * clear it on other paths.
     */
    protected FeedItem sourceItem;

    public AttributionTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflating context must be a FlipboardActivity, or this cast throws
        // ClassCastException.
        activity = (FlipboardActivity)context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up once after inflation; bind, measure and layout all assume these
        // ids exist in the layout.
        imageView = (FLImageView) findViewById(R.id.image);
        textView = (FLTextView) findViewById(R.id.name);
        reasonText = (FLTextView)findViewById(R.id.source_text);
        magazineText = (FLTextView)findViewById(R.id.magazine_text);
        secondaryImageView = (FLImageView) findViewById(R.id.flavor_icon);
        authorIcon = (ImageView) findViewById(R.id.author_icon);
        authorNameLabel = (FLLabelTextView) findViewById(R.id.author_name_text);
        topicLabel = (FLLabelTextView) findViewById(R.id.topic_tag);

        setOnClickListener(new AttributionTablet$AttributionClick(this));
    }

    @Override
    public final void bind(final Section section, final FeedItem item) {
        // observedItem keeps the item exactly as passed, while feedItem is later swapped to the
        // primary or original; date and reason read observedItem, counts read feedItem.
        this.observedItem = item;
        this.section = section;
        setTag(item);

        // Get the original item
        feedItem = item.getPrimaryItem();
        FeedItem original = feedItem.getOriginal();

        // Extras for magazine links; the origin id comes from the section being displayed.
        navExtras = new Bundle();
        navExtras.putString("source", "sectionLink");
        navExtras.putString("originSectionIdentifier", section.tocSection.remoteid);
        navExtras.putString("linkType", "magazine");

        // Top row: Who? Where?
        FeedSectionLink authorLink = item.getAuthorSectionLink();

        // Just use the profile
        if (item == feedItem && authorLink != null) {
            // Taken when the item is its own primary and has an author link: only the profile
            // title and image show, and the service icon is hidden.
            textView.setText(authorLink.title);
            if (authorLink.image != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImage(authorLink.image);
            } else {
                imageView.setVisibility(View.GONE);
            }
            secondaryImageView.setVisibility(View.GONE);

        } else {
            // Reshare case: feedItem becomes the original content and sourceItem keeps the item
            // that reshared it.
            if (original != feedItem) {
                sourceItem = feedItem;
                feedItem = original;

                // Use magazine (if from magazine)
                if ("flipboard".equals(sourceItem.service)) {
                    magazineText.setVisibility(VISIBLE);
                    String displayName = sourceItem.getAuthorDisplayName();
                    FeedSectionLink link = sourceItem.getMagazineLink();

                    // A magazine link is only made clickable when it points somewhere other than
                    // the current section; otherwise the text names the author without the
                    // magazine title.
                    if (link != null && !section.matchesLink(link)) {
                        String magazinePrompt = Format.format(getResources().getString(R.string.from_magazine), displayName, link.title);
                        SocialHelper.setSectionLinkText(magazineText, magazinePrompt, Collections.singletonList(link), navExtras);
                    } else {
                        String magazinePrompt = Format.format(getResources().getString(R.string.from_magazine_unknown), displayName);
                        magazineText.setText(magazinePrompt);
                    }
                // Use author name
                } else {
                    FeedItem togglingAuthorItem = item;
                    // Status items keep the wrapping item's author; any other type shows the
                    // original author's name.
                    if (!item.type.equals("status")) {
                        // Show the original author's name, unless this is a status.
                        togglingAuthorItem = feedItem;
                    }
                    authorNameLabel.setVisibility(View.VISIBLE);
                    authorNameLabel.setText(togglingAuthorItem.getAuthorDisplayName());
                    authorIcon.setVisibility(View.VISIBLE);

                    authorViews = Arrays.asList(new View[] {authorIcon, authorNameLabel});
                }
            }
            // Without an author image the avatar is removed from layout, which also removes its
            // width from onMeasure.
            if (feedItem.authorImage != null && feedItem.authorImage.getImage() != null) {
                imageView.setImage(feedItem.authorImage.getImage());
            } else {
                imageView.setVisibility(View.GONE);
            }

            // When the content comes from a magazine other than the current section, the name line
            // reads as author plus a clickable magazine title instead of the bare author name.
            boolean usingMagazineAsTitle = false;
            if (feedItem.service != null && feedItem.service.equals("flipboard")) {
                FeedSectionLink magazineLink = feedItem.getMagazineLink();
                if (magazineLink != null && !section.matchesLink(magazineLink)) {
                    usingMagazineAsTitle = true;
                    String magazinePrompt = Format.format(getResources().getString(R.string.by_author_from_magazine), feedItem.getAuthorDisplayName(), magazineLink.title);
                    SocialHelper.setSectionLinkText(textView, magazinePrompt, Collections.singletonList(magazineLink), navExtras);
                }
            }
            if (!usingMagazineAsTitle) {
                textView.setText(feedItem.getAuthorDisplayName());
            }

            ConfigService service = FlipboardManager.instance.getConfigService(feedItem.service);
            // The service icon shows only for a non-null service other than "googlereader" whose
            // config has a 32px icon URL.
            if (feedItem.service != null && !feedItem.service.equals("googlereader") && service != null && service.icon32URL != null) {
                secondaryImageView.setImage(service.icon32URL);
            } else {
                secondaryImageView.setVisibility(View.GONE);
            }
        }

        updateCounts(feedItem.commentary);

        FlipboardActivity activity = this.activity;
        SharedPreferences prefs = FlipboardManager.instance.preferences;
        // The tag appears only when TopicHelper finds a topic link; its text is upper-cased and
        // tapping it goes through TopicClick with this section and activity.
        if (item.sectionLinks != null && !item.sectionLinks.isEmpty()) {
            FeedSectionLink link = TopicHelper.findTopicLink(item);
            if (link != null) {
                topicLabel.setText(link.title.toUpperCase());
                topicLabel.setVisibility(View.VISIBLE);
                topicLabel.setOnClickListener(new AttributionTablet$TopicClick(this, link, section, activity));
            }
        }
    }

    @Override
    public FeedItem getItem() {
        return observedItem;
    }

    @Override
    public void setInverted(boolean inverted) {
        // Attribution colours are recomputed only when the flag actually changes, but the
        // background drawable is reapplied on every call.
        if (inverted != this.inverted) {
            this.inverted = inverted;
            updateAttributionState();
        }
        setBackgroundResource(inverted ? R.drawable.attribution_background_inverted : R.drawable.attribution_background_regular);
    }

    @Override
    protected final void updateCounts(CommentaryResult.Item oldCommentary) {
        // First visible row: Commentary
        StringBuilder commentaryValue = new StringBuilder();
        if (!observedItem.hideTimelineDate()) {
            // dateCreated is in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, avoiding int overflow.
            commentaryValue.append(JavaUtil.formatTimeAgo(getContext(), observedItem.dateCreated * 1000L).toString());
        }
        String socialValue = SocialFormatter.formatActivityCounts(getContext(), feedItem);
        if (socialValue != null && socialValue.length() > 0) {
            // Builds the row as "time · counts", e.g. "5m" and "3 likes" give "5m · 3 likes"; the
            // separator is skipped when the date is hidden.
            if (!observedItem.hideTimelineDate()) {
                commentaryValue.append(" · ");
            }
            commentaryValue.append(socialValue);
        }

        // Work out what the reason or referring item is
        String reasonText = null;
        FeedSectionLink reasonLink = null;
        // Only the reason's first section link is used; the reason text and link are taken
        // together from the same reason.
        if (observedItem.reason != null && observedItem.reason.sectionLinks != null && !observedItem.reason.sectionLinks.isEmpty()) {
            reasonText = observedItem.reason.text;
            reasonLink = observedItem.reason.sectionLinks.get(0);
        }
        // A reason link is shown, appended after another " · ", only when it does not point at the
        // section already on screen; the reason's own text wins over the link's referringText.
        if (reasonLink != null && !section.matchesLink(reasonLink)) {
            this.reasonText.setVisibility(VISIBLE);
            String sourceStr = reasonText != null ? reasonText : reasonLink.referringText;
            commentaryValue.append(" · ").append(sourceStr);
            SocialHelper.setSectionLinkText(this.reasonText, commentaryValue.toString(), Collections.singletonList(reasonLink), navExtras);
        } else {
            // With no link and an empty string, reasonText keeps whatever visibility it already
            // had.
            if (commentaryValue.length() > 0) {
                this.reasonText.setVisibility(VISIBLE);
                this.reasonText.setText(commentaryValue.toString());
            }
        }

        updateAttributionState();
    }

    @Override
    protected final void updateAttributionState() {
        // The name and magazine lines use grey_80 when inverted and grey_40 otherwise.
        textView.setTextColor(getResources().getColor(inverted ? R.color.grey_80 : R.color.grey_40));
        magazineText.setTextColor(getResources().getColor(inverted ? R.color.grey_80 : R.color.grey_40));

        String serviceName = feedItem.socialServiceName();
        // Items without a social service name are treated as "flipboard" for the config lookup.
        if (serviceName == null) {
            serviceName = "flipboard";
        }
        ConfigService service = FlipboardManager.instance.getConfigService(serviceName);

        // The topic tag is hidden while inverted.
        if (inverted) {
            topicLabel.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (imageView.getVisibility() != View.GONE) {
            // The avatar gets an exact size first, because its width is subtracted from the space
            // left for the text columns.
            measureExactly(imageView);
        }

        // E.g. width 600, image 60 and margin 10 leave 530; the topic tag may then take at most
        // 265, and a 100-wide tag leaves 430 for the name and author rows.
        int availableWidth = newWidth - imageView.getMeasuredWidth() - margin;

        if (topicLabel.getVisibility() != View.GONE) {
            topicLabel.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth / 2, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.UNSPECIFIED));
        }

        availableWidth = availableWidth - topicLabel.getMeasuredWidth();

        if (textView.getVisibility() != GONE) {
            // The name is forced to the full remaining width, so it fills the space up to the
            // topic tag.
            textView.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.UNSPECIFIED));
        }
        if (authorIcon.getVisibility() != View.GONE && authorNameLabel.getVisibility() != View.GONE) {
            authorIcon.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.UNSPECIFIED));
            authorNameLabel.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.UNSPECIFIED));
        }
        if (secondaryImageView.getVisibility() != View.GONE) {
            measureExactly(secondaryImageView);
        }
        if (reasonText.getVisibility() != View.GONE) {
            // Adjust available width if flavor icon is present
            if (secondaryImageView.getVisibility() != View.GONE) {
                // The reason text shares its row with the flavor icon, so it loses the icon width
                // plus one margin.
                availableWidth -= (secondaryImageView.getMeasuredWidth() + margin);
            }

            reasonText.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.UNSPECIFIED));
        }

        // Determine the total height of the Attribution
        int totalHeight = textView.getMeasuredHeight() + reasonText.getMeasuredHeight();
        totalHeight += Math.max(authorNameLabel.getMeasuredHeight(), authorIcon.getMeasuredHeight());
        int padding = margin * 2;
        totalHeight = Math.max(imageView.getMeasuredHeight(), totalHeight);

        if (magazineText.getVisibility() != View.GONE) {
            // The magazine line spans the full width above the image, so it adds its height and
            // one more margin of padding.
            magazineText.measure(
                    MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.UNSPECIFIED));
            totalHeight += magazineText.getMeasuredHeight();
            padding += margin;
        }

        // A zero total stays zero so an empty strip takes no space; otherwise two margins (three
        // with the magazine line) are added.
        setMeasuredDimension(newWidth, totalHeight == 0 ? 0 : totalHeight + padding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Layout runs top-down, with pos as the running top edge, starting one margin from the
        // top.
        int pos = margin;

        if (magazineText.getVisibility() != View.GONE) {
            magazineText.layout(0, pos,
                    magazineText.getMeasuredWidth(),
                    pos + magazineText.getMeasuredHeight());
            pos += magazineText.getMeasuredHeight() + margin;
        }

        int leftBound = 0;
        int topRowPos = pos;
        if (imageView.getVisibility() != View.GONE) {
            int imageRight = imageView.getMeasuredHeight();
            imageView.layout(leftBound, topRowPos, imageRight, topRowPos + imageView.getMeasuredWidth());
            leftBound = imageRight + margin;
            // Centres the topic tag against the avatar, e.g. a 60 image and 20 tag start the tag
            // 20 below the row top.
            topRowPos = topRowPos + (imageView.getMeasuredHeight() - topicLabel.getMeasuredHeight()) / 2;
        }
        int nameRight = leftBound + textView.getMeasuredWidth();
        int nameBottom = pos + textView.getMeasuredHeight();
        textView.layout(leftBound, pos, nameRight, nameBottom);

        // The topic tag is pinned to the right edge, matching the width subtracted for it in
        // onMeasure.
        topicLabel.layout(width - topicLabel.getMeasuredWidth(), topRowPos, width, topRowPos + topicLabel.getMeasuredHeight());

        // Same top or second row, depending on whether the image is set or not
        pos += textView.getMeasuredHeight();
        if (authorIcon.getVisibility() != View.GONE && authorNameLabel.getVisibility() != View.GONE) {
            pos += layoutChildrenRow(leftBound, pos, authorViews);
        }
        int rowPos = pos;
        if (secondaryImageView.getVisibility() != View.GONE) {
            int iconRight = leftBound + secondaryImageView.getMeasuredWidth();
            // The flavor icon is centred against the name line's height, not the reason text's.
            int iconVerticalInset = (textView.getMeasuredHeight() - secondaryImageView.getMeasuredHeight()) / 2;
            secondaryImageView.layout(leftBound, rowPos + iconVerticalInset, iconRight, rowPos + iconVerticalInset + secondaryImageView.getMeasuredHeight());
            leftBound = iconRight + margin;
        }
        if (reasonText.getVisibility() != View.GONE) {
            rowPos += reasonText.getMeasuredHeight();
            int commentaryBottom = rowPos;
            int commentaryRight = leftBound + reasonText.getMeasuredWidth();
            // The reason text starts right of the flavor icon when present, with its top at the
            // row start and its bottom one reason-height lower.
            reasonText.layout(leftBound, pos, commentaryRight, commentaryBottom);
        }
    }
}
