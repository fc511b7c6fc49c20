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

public class AttributionTablet extends AttributionBase implements ItemView {
    private FLTextView reasonText;
    private FLTextView magazineText;
    private ImageView authorIcon;
    private List<View> authorViews;
    private FLLabelTextView authorNameLabel;
    private Bundle navExtras;
    protected FLLabelTextView topicLabel;
    protected FeedItem sourceItem;

    public AttributionTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (FlipboardActivity)context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        profileImage = (FLImageView) findViewById(R.id.image);
        nameText = (FLTextView) findViewById(R.id.name);
        reasonText = (FLTextView)findViewById(R.id.source_text);
        magazineText = (FLTextView)findViewById(R.id.magazine_text);
        flavorIcon = (FLImageView) findViewById(R.id.flavor_icon);
        authorIcon = (ImageView) findViewById(R.id.author_icon);
        authorNameLabel = (FLLabelTextView) findViewById(R.id.author_name_text);
        topicLabel = (FLLabelTextView) findViewById(R.id.topic_tag);

        setOnClickListener(new AttributionTablet$1(this));
    }

    @Override
    public final void bind(final Section section, final FeedItem item) {
        this.item = item;
        this.section = section;
        setTag(item);

        // Get the original item
        primaryItem = item.getPrimaryItem();
        FeedItem original = primaryItem.getOriginal();

        navExtras = new Bundle();
        navExtras.putString("source", "sectionLink");
        navExtras.putString("originSectionIdentifier", section.tocSection.remoteid);
        navExtras.putString("linkType", "magazine");

        // Top row: Who? Where?
        FeedSectionLink authorLink = item.getAuthorSectionLink();

        // Just use the profile
        if (item == primaryItem && authorLink != null) {
            nameText.setText(authorLink.title);
            if (authorLink.image != null) {
                profileImage.setVisibility(View.VISIBLE);
                profileImage.setImage(authorLink.image);
            } else {
                profileImage.setVisibility(View.GONE);
            }
            flavorIcon.setVisibility(View.GONE);

        } else {
            if (original != primaryItem) {
                sourceItem = primaryItem;
                primaryItem = original;

                // Use magazine (if from magazine)
                if (sourceItem.service.equals("flipboard")) {
                    magazineText.setVisibility(VISIBLE);
                    String displayName = sourceItem.getAuthorDisplayName();
                    FeedSectionLink link = sourceItem.getMagazineLink();

                    if (!section.matchesLink(link)) {
                        String magazinePrompt = Format.format(getResources().getString(R.string.from_magazine), displayName, link.title);
                        SocialHelper.setSectionLinkText(magazineText, magazinePrompt, Collections.singletonList(link), navExtras);
                    } else {
                        String magazinePrompt = Format.format(getResources().getString(R.string.from_magazine_unknown), displayName);
                        magazineText.setText(magazinePrompt);
                    }
                // Use author name
                } else {
                    FeedItem togglingAuthorItem = item;
                    if (!item.type.equals("status")) {
                        // Show the original author's name, unless this is a status.
                        togglingAuthorItem = primaryItem;
                    }
                    authorNameLabel.setVisibility(View.VISIBLE);
                    authorNameLabel.setText(togglingAuthorItem.getAuthorDisplayName());
                    authorIcon.setVisibility(View.VISIBLE);

                    authorViews = Arrays.asList(new View[] {authorIcon, authorNameLabel});
                }
            }
            if (primaryItem.authorImage != null && primaryItem.authorImage.getImage() != null) {
                profileImage.setImage(primaryItem.authorImage.getImage());
            } else {
                profileImage.setVisibility(View.GONE);
            }

            boolean usingMagazineAsTitle = false;
            if (primaryItem.service != null && primaryItem.service.equals("flipboard")) {
                FeedSectionLink magazineLink = primaryItem.getMagazineLink();
                if (magazineLink != null && !section.matchesLink(magazineLink)) {
                    usingMagazineAsTitle = true;
                    String magazinePrompt = Format.format(getResources().getString(R.string.by_author_from_magazine), primaryItem.getAuthorDisplayName(), magazineLink.title);
                    SocialHelper.setSectionLinkText(nameText, magazinePrompt, Collections.singletonList(magazineLink), navExtras);
                }
            }
            if (!usingMagazineAsTitle) {
                nameText.setText(primaryItem.getAuthorDisplayName());
            }

            ConfigService service = FlipboardManager.instance.getConfigService(primaryItem.service);
            if (primaryItem.service != null && !primaryItem.service.equals("googlereader") && service != null && service.icon32URL != null) {
                flavorIcon.setImage(service.icon32URL);
            } else {
                flavorIcon.setVisibility(View.GONE);
            }
        }

        updateCommentary(primaryItem.commentary);

        FlipboardActivity activity = this.activity;
        SharedPreferences prefs = FlipboardManager.instance.sharedPreferences;
        if (item.sectionLinks != null && !item.sectionLinks.isEmpty()) {
            FeedSectionLink link = TopicHelper.findTopicLink(item);
            if (link != null) {
                topicLabel.setText(link.title.toUpperCase());
                topicLabel.setVisibility(View.VISIBLE);
                topicLabel.setOnClickListener(new AttributionTablet$2(this, link, section, activity));
            }
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setInverted(boolean inverted) {
        if (inverted != this.inverted) {
            this.inverted = inverted;
            updateTextColors();
        }
        setBackgroundResource(inverted ? R.drawable.attribution_background_inverted : R.drawable.attribution_background_regular);
    }

    @Override
    protected final void updateCommentary(CommentaryResult.Item oldCommentary) {
        // First visible row: Commentary
        StringBuilder commentaryValue = new StringBuilder();
        if (!item.hideTimelineDate()) {
            commentaryValue.append(JavaUtil.formatTimeAgo(getContext(), item.dateCreated * 1000L).toString());
        }
        String socialValue = SocialFormatter.formatActivityCounts(getContext(), primaryItem);
        if (socialValue != null && socialValue.length() > 0) {
            if (!item.hideTimelineDate()) {
                commentaryValue.append(" · ");
            }
            commentaryValue.append(socialValue);
        }

        // Work out what the reason or referring item is
        String reasonText = null;
        FeedSectionLink reasonLink = null;
        if (item.reason != null && item.reason.sectionLinks != null && !item.reason.sectionLinks.isEmpty()) {
            reasonText = item.reason.text;
            reasonLink = item.reason.sectionLinks.get(0);
        }
        if (reasonLink != null && !section.matchesLink(reasonLink)) {
            this.reasonText.setVisibility(VISIBLE);
            String sourceStr = reasonText != null ? reasonText : reasonLink.referringText;
            commentaryValue.append(" · ").append(sourceStr);
            SocialHelper.setSectionLinkText(this.reasonText, commentaryValue.toString(), Collections.singletonList(reasonLink), navExtras);
        } else {
            if (commentaryValue.length() > 0) {
                this.reasonText.setVisibility(VISIBLE);
                this.reasonText.setText(commentaryValue.toString());
            }
        }

        updateTextColors();
    }

    @Override
    protected final void updateTextColors() {
        nameText.setTextColor(getResources().getColor(inverted ? R.color.grey_80 : R.color.grey_40));
        magazineText.setTextColor(getResources().getColor(inverted ? R.color.grey_80 : R.color.grey_40));

        String serviceName = primaryItem.socialServiceName();
        if (serviceName == null) {
            serviceName = "flipboard";
        }
        ConfigService service = FlipboardManager.instance.getConfigService(serviceName);

        if (inverted) {
            topicLabel.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (profileImage.getVisibility() != View.GONE) {
            measureIcon(profileImage);
        }

        int availableWidth = newWidth - profileImage.getMeasuredWidth() - sideMargin;

        if (topicLabel.getVisibility() != View.GONE) {
            topicLabel.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth / 2, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.UNSPECIFIED));
        }

        availableWidth = availableWidth - topicLabel.getMeasuredWidth();

        if (nameText.getVisibility() != GONE) {
            nameText.measure(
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
        if (flavorIcon.getVisibility() != View.GONE) {
            measureIcon(flavorIcon);
        }
        if (reasonText.getVisibility() != View.GONE) {
            // Adjust available width if flavor icon is present
            if (flavorIcon.getVisibility() != View.GONE) {
                availableWidth -= (flavorIcon.getMeasuredWidth() + spacing);
            }

            reasonText.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.UNSPECIFIED));
        }

        // Determine the total height of the Attribution
        int totalHeight = nameText.getMeasuredHeight() + reasonText.getMeasuredHeight();
        totalHeight += Math.max(authorNameLabel.getMeasuredHeight(), authorIcon.getMeasuredHeight());
        int padding = spacing * 2;
        totalHeight = Math.max(profileImage.getMeasuredHeight(), totalHeight);

        if (magazineText.getVisibility() != View.GONE) {
            magazineText.measure(
                    MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.UNSPECIFIED));
            totalHeight += magazineText.getMeasuredHeight();
            padding += spacing;
        }

        setMeasuredDimension(newWidth, totalHeight == 0 ? 0 : totalHeight + padding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int pos = spacing;

        if (magazineText.getVisibility() != View.GONE) {
            magazineText.layout(0, pos,
                    magazineText.getMeasuredWidth(),
                    pos + magazineText.getMeasuredHeight());
            pos += magazineText.getMeasuredHeight() + spacing;
        }

        int leftBound = 0;
        int topRowPos = pos;
        if (profileImage.getVisibility() != View.GONE) {
            int imageRight = profileImage.getMeasuredHeight();
            profileImage.layout(leftBound, topRowPos, imageRight, topRowPos + profileImage.getMeasuredWidth());
            leftBound = imageRight + spacing;
            topRowPos = topRowPos + (profileImage.getMeasuredHeight() - topicLabel.getMeasuredHeight()) / 2;
        }
        int nameRight = leftBound + nameText.getMeasuredWidth();
        int nameBottom = pos + nameText.getMeasuredHeight();
        nameText.layout(leftBound, pos, nameRight, nameBottom);

        topicLabel.layout(width - topicLabel.getMeasuredWidth(), topRowPos, width, topRowPos + topicLabel.getMeasuredHeight());

        // Same top or second row, depending on whether the image is set or not
        pos += nameText.getMeasuredHeight();
        if (authorIcon.getVisibility() != View.GONE && authorNameLabel.getVisibility() != View.GONE) {
            pos += layoutRow(leftBound, pos, authorViews);
        }
        int rowPos = pos;
        if (flavorIcon.getVisibility() != View.GONE) {
            int iconRight = leftBound + flavorIcon.getMeasuredWidth();
            int iconVerticalInset = (nameText.getMeasuredHeight() - flavorIcon.getMeasuredHeight()) / 2;
            flavorIcon.layout(leftBound, rowPos + iconVerticalInset, iconRight, rowPos + iconVerticalInset + flavorIcon.getMeasuredHeight());
            leftBound = iconRight + spacing;
        }
        if (reasonText.getVisibility() != View.GONE) {
            rowPos += reasonText.getMeasuredHeight();
            int commentaryBottom = rowPos;
            int commentaryRight = leftBound + reasonText.getMeasuredWidth();
            reasonText.layout(leftBound, pos, commentaryRight, commentaryBottom);
        }
    }
}
