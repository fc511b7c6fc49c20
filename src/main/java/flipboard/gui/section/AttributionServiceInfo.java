/*
 * A tile header that shows who posted a feed item: an optional reason line, avatar, author name,
 * service icon, date, subtitle and body text, then a row of like, comment, share and price
 * buttons. onFinishInflate collects the child views, and it must run before bind, which fills them
 * from the item and adds the action buttons to the shared childViews list. updateAttributionState
 * runs after bind and on each inversion change; for Flipboard items it hides every action button
 * and sets actionsHidden. onMeasure and onLayout stack the same sections top to bottom: reason and
 * divider, the avatar and name row, subtitle, body with reply, the original-author row, and
 * finally the action row.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Shows the actual service icon, profile picture, and name */
public class AttributionServiceInfo extends AttributionBase {
    public static int defaultWidth = 300;

    /**
     * Public so the ButterKnife injector can assign it. It is null until onFinishInflate calls
     * ButterKnife.inject.
     */
    public FLTextView reasonTextField;
    public View reasonDivider;
    public FLTextView reply;

    private ImageView authorAvatarView;
    private FLLabelTextView authorNameView;
    /**
     * Original-author avatar and name, laid out as one row by onLayout. It is assigned only in
     * bind, for a reshare that is neither compact nor from Flipboard.
     */
    private List<View> authorViews;
    private FLTextView subtitleView;
    private FLTextView bodyTextView;
    private FLLabelTextView dateLabel;
    /**
     * Non-null only for such a reshare; when set, the body text and reply stay hidden.
     */
    private FeedItem originalItem;
    /**
     * Set to true by updateAttributionState when the primary item is a Flipboard item. bind reads
     * it to hide the avatar in cover-first-author sections.
     */
    private boolean actionsHidden;
    /**
     * When true, taps on the tile do nothing and the comment and price buttons are skipped. The
     * body is also allowed to grow without a line cap, and the reply view stays hidden.
     */
    public boolean compact;
    public boolean isPopulated;

    public AttributionServiceInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a FlipboardActivity; any other context throws ClassCastException
        // here.
        activity = (FlipboardActivity) context;
        // Action buttons added by bind collect here, so that measure, layout and
        // updateAttributionState can treat them as one row.
        childViews = new ArrayList<View>();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!compact) {
                    SocialHelper.openSocialCard(feedItem, section, activity, UsageEvent.SocialCardNavFrom.layout_button);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) findViewById(R.id.avatar);
        textView = (FLTextView) findViewById(R.id.service_info_author);
        secondaryImageView = (FLImageView) findViewById(R.id.service_info_icon);
        dateLabel = (FLLabelTextView) findViewById(R.id.time_label);
        subtitleView = (FLTextView) findViewById(R.id.service_info_subtitle);
        bodyTextView = (FLTextView) findViewById(R.id.status_text);
        authorAvatarView = (ImageView) findViewById(R.id.author_avatar);
        authorNameView = (FLLabelTextView) findViewById(R.id.author_name);
        // Runs after the findViewById calls, so the reason field, divider and reply are bound as
        // well. Every later method assumes all of these views are non-null.
        ButterKnife.inject(this);
    }

    /**
     * Reads observedItem, which is set only by bind, so this must be called after bind.
     */
    public final boolean hasAttribution() {
        return observedItem.hasServiceItem() || observedItem.hasReason();
    }

    @Override
    public final void bind(final Section section, final FeedItem item) {
        // observedItem keeps the item as passed in, while feedItem below is its primary item. The
        // two are the same object unless the item wraps another one.
        this.observedItem = item;
        this.section = section;

        setTag(item);

        feedItem = item.getPrimaryItem();

        if (item.hideTimelineDate()) {
            dateLabel.setVisibility(View.GONE);
        } else {
            // dateCreated is in seconds; multiplying by the long 1000L gives milliseconds without
            // int overflow. For example, 1400000000 becomes 1400000000000.
            String date = JavaUtil.formatSmartTime(getContext(), item.dateCreated * 1000L).toString();
            dateLabel.setText(date);
            dateLabel.setVisibility(View.VISIBLE);
        }

        // One bundle is shared by the reason line, the body links and the subtitle, so all of
        // their section links report the same origin.
        Bundle usageDetails = new Bundle();
        usageDetails.putString("source", "sectionLink");
        usageDetails.putString("originSectionIdentifier", section.tocSection.remoteid);
        usageDetails.putString("linkType", "magazine");

        // Runs before the branch so the reason can show even without a service item. The else
        // branch below depends on the visibility that this call sets.
        setReasonField(usageDetails);

        // Compact mode always takes the full path, even when the item has no service item.
        if (item.hasServiceItem() || compact) {
            FeedItem originalItem = feedItem.getOriginal();
            boolean isFlipboardItem = false;
            ConfigService serviceConfig = FlipboardManager.instance.getConfigService(feedItem.socialServiceName());
            textView.setVisibility(View.VISIBLE);

            FeedSectionLink link = item.getAuthorSectionLink();
            // Author mode applies when the item wraps another one, or has no author section link.
            // Otherwise the item stands for a section, and its link title and image are shown
            // instead.
            if (item != feedItem || link == null) {
                isFlipboardItem = feedItem.service != null && feedItem.service.equals("flipboard");
                // A reshare of a different original item that is not from Flipboard adds the
                // original-author row.
                if (!compact && originalItem != feedItem && !isFlipboardItem) {
                    this.originalItem = originalItem;

                    authorNameView.setVisibility(View.VISIBLE);
                    authorNameView.setText(this.originalItem.getAuthorDisplayName());

                    authorAvatarView.setVisibility(View.VISIBLE);

                    authorViews = Arrays.<View>asList(authorAvatarView, authorNameView);
                    serviceConfig = FlipboardManager.instance.getConfigService(feedItem.socialServiceName());
                }

                if (feedItem.authorImage != null && feedItem.authorImage.getImage() != null) {
                    imageView.setImage(feedItem.authorImage.getImage());
                } else {
                    imageView.setBitmap(R.drawable.generic_social_avatar);
                }
                textView.setText(feedItem.getAuthorDisplayName());

                // Set the service icon unless the item comes from Google Reader or Flipboard.
                if (feedItem.service != null && !feedItem.service.equals("googlereader") && !isFlipboardItem && serviceConfig != null && serviceConfig.icon32URL != null) {
                    secondaryImageView.setImage(serviceConfig.icon32URL);
                } else {
                    secondaryImageView.setVisibility(View.GONE);
                }
            } else {
                textView.setText(link.title);

                if (link.image != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImage(link.image);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                secondaryImageView.setVisibility(View.GONE);
            }

            // The avatar opens the author's section only when the primary item's author link has a
            // remoteid; otherwise no listener is set.
            final FeedSectionLink authorLink = feedItem.getAuthorSectionLink();
            if (authorLink != null && authorLink.remoteid != null) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putString("source", UsageEvent.SectionNavFrom.layout.toString());
                        extras.putString("originSectionIdentifier", section.tocSection.remoteid);
                        SocialHelper.openSectionFromContext(new Section(authorLink), getContext(), extras);
                    }
                });
            }

            if (feedItem.canLike) {
                likeButton = (AttributionButtonWithText) inflate(activity, R.layout.attribution_button_with_label, null);
                likeButton.setId(R.id.btn_like);
                addView(likeButton);
                childViews.add(likeButton);
                // The tag is the primary item, so toggleLike acts on it rather than on the
                // wrapper.
                likeButton.setTag(feedItem);
                likeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feedItem.isFlipboardItem()) {
                            HintManager.instance.recordAction("likeButtonTapped");
                        }
                        SocialHelper.toggleLike((FeedItem) v.getTag(), activity, section);
                        // Re-applies the attribution state right after the toggle.
                        updateAttributionState();
                    }
                });
            }

            if (feedItem.canReply && !compact) {
                commentButton = (AttributionButtonWithText) inflate(activity, R.layout.attribution_button_with_label, null);
                commentButton.setId(R.id.btn_reply);
                addView(commentButton);
                childViews.add(commentButton);
                commentButton.setTag(item);
                commentButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feedItem.isFlipboardItem()) {
                            HintManager.instance.recordAction("commentButtonTapped");
                        }
                        SocialHelper.openSocialCard(feedItem, section, activity, UsageEvent.SocialCardNavFrom.layout_button);
                    }
                });
            }

            // serviceConfig may be null here when no config exists for the item's service.
            if (feedItem.canShare(serviceConfig)) {
                shareButton = (AttributionButtonWithText) inflate(activity, R.layout.attribution_button_with_label, null);
                shareButton.setId(R.id.btn_share_item);
                addView(shareButton);
                childViews.add(shareButton);
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialHelper.shareWithService(activity, section, item);
                    }
                });
            }

            // The price button is tagged with the item and laid out with the actions, but this
            // code gives it no click listener.
            if(item.itemPrice != null && !compact) {
                FLButton priceButton = (FLButton) inflate(activity,R.layout.section_infopanel_price_button, null);
                priceButton.setId(R.id.btn_price);
                priceButton.setText(item.itemPrice);
                addView(priceButton);
                childViews.add(priceButton);
                priceButton.setTag(item);
            }

            if(feedItem.canReply || feedItem.canLike) {
                updateCounts(feedItem.commentary);
            }

            String bodyText = feedItem.getPlainText();
            // The reply view follows the body's visibility. It is hidden with the body for a
            // reshare, for null text, or for text of length 0.
            if (this.originalItem != null || bodyText == null || bodyText.length() <= 0) {
                bodyTextView.setVisibility(View.GONE);
                reply.setVisibility(View.GONE);
            } else {
                if (compact) {
                    // A very large cap that in practice lets compact tiles show the whole body.
                    bodyTextView.setMaxLines(100000);
                }

                SocialHelper.setLinkedTextWithListener(bodyTextView, bodyText, feedItem.sectionLinks, null, usageDetails);
                bodyTextView.setVisibility(View.VISIBLE);
                reply.setVisibility(View.VISIBLE);
            }

            if (compact) {
                reply.setVisibility(View.GONE);
            }

            setSubtitle(usageDetails);

            if (compact && feedItem.sectionLinks != null) {
                if (feedItem.sectionLinks.size() > 0) {
                    // Scans for the author link; the result is not used.
                    for (FeedSectionLink sectionLink : feedItem.sectionLinks) {
                        if (sectionLink.type != null && sectionLink.type.equals("author")) {
                            break;
                        }
                    }
                }
            }

            initialized = false;
            updateAttributionState();

            // This relies on actionsHidden, which the updateAttributionState call just above has
            // set. The name is also dropped when no body is visible, which leaves little more than
            // the date.
            if (section.coverIsFirstAuthor && !compact && actionsHidden) {
                imageView.setVisibility(View.GONE);
                if (bodyTextView.getVisibility() == View.GONE) {
                    textView.setVisibility(View.GONE);
                }
            }
        } else {
            // With no service item and compact off, the date is hidden unless a reason is showing,
            // so the tile can measure to zero height.
            imageView.setVisibility(View.GONE);
            if (reasonTextField.getVisibility() == GONE) {
                dateLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies only to Flipboard items. It stops at the first link of type magazine and shows it
     * only when that link is not the current section.
     */
    void setSubtitle(Bundle usageDetails) {
        if (feedItem.service != null && feedItem.service.equals("flipboard") && feedItem.sectionLinks != null) {
            if (feedItem.sectionLinks.size() > 0) {
                for (FeedSectionLink sectionLink : feedItem.sectionLinks) {
                    if (sectionLink.type != null && sectionLink.type.equals("magazine")) {
                        if (!(section.matchesLink(sectionLink))) {
                            subtitleView.setVisibility(View.VISIBLE);
                            String title = sectionLink.title;
                            SocialHelper.setSectionLinkText(subtitleView, title, Collections.singletonList(sectionLink), usageDetails);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the first reason link, so a reason must carry at least one section link or get(0)
     * throws. Missing reason text falls back to the link's referringText. When the link is the
     * current section, visibility is left unchanged.
     */
    public void setReasonField(Bundle usageDetails) {
        if (observedItem.hasReason()) {
            String displayText = observedItem.reason.text;
            FeedSectionLink link = observedItem.reason.sectionLinks.get(0);

            if (!(section.matchesLink(link))) {
                reasonTextField.setVisibility(View.VISIBLE);
                if (displayText == null) {
                    displayText = link.referringText;
                }
                SocialHelper.setSectionLinkText(reasonTextField, displayText, Collections.singletonList(link), usageDetails);
            }
        }
    }

    @Override
    public void setInverted(boolean inverted) {
        // The state is refreshed only on a real change, but the background is set on every call.
        if (inverted != this.inverted) {
            this.inverted = inverted;
            updateAttributionState();
        }
        setBackgroundResource(inverted ? R.drawable.tile_bg_invert : R.drawable.tile_bg);
    }


    @Override
    protected final void updateAttributionState() {
        super.updateAttributionState();

        // Flipboard items get no visible actions. onLayout then sees every child as GONE, which
        // enables its vertical centering of the name.
        if (feedItem.isFlipboardItem()) {
            for (View v: childViews) {
                v.setVisibility(View.GONE);
            }
            actionsHidden = true;
        }

        Resources res = getResources();

        bodyTextView.setTextColor(res.getColor(inverted ? R.color.gray_medium : R.color.black));

        dateLabel.setTextColor(res.getColor(inverted ? R.color.gray_medium : R.color.black));

        reasonDivider.setBackgroundColor(res.getColor(inverted ? R.color.gray_mediumlight : R.color.gray_divider));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height from the spec only bounds children with UNSPECIFIED mode. The tile's own
        // height is built from its visible sections.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int measureHeight = 0;

        if (imageView.getVisibility() != GONE) {
            measureExactly(imageView);
        }

        if (secondaryImageView.getVisibility() != GONE) {
            measureExactly(secondaryImageView);
        }

        // Date label
        int dateLabelWidth = 0;
        // Horizontal gap reserved around the date. For example, with itemSpacing 8 it is 16 when
        // the date is hidden, and 8 + 16 = 24 when it is visible.
        int dateLabelWidthOffset = itemSpacing;
        if (dateLabel.getVisibility() == GONE) {
            dateLabelWidthOffset *= 2;
        } else {
            dateLabel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            dateLabelWidth = dateLabel.getMeasuredWidth();
            dateLabelWidthOffset += itemSpacing * 2;
        }

        // Width left for the name, subtitle and reply. For example, width 300, avatar 40, icon 16,
        // date 50, margin 10 and offset 24 give 300 - 40 - 16 - 50 - 40 - 24 = 130.
        int attributionWidth = width - imageView.getMeasuredWidth() - secondaryImageView.getMeasuredWidth() - dateLabelWidth - margin * 4 - dateLabelWidthOffset;
        if (textView.getVisibility() != GONE) {
            textView.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            measureHeight += margin + textView.getMeasuredHeight();
        }

        if (subtitleView.getVisibility() != GONE) {
            subtitleView.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            measureHeight += subtitleView.getMeasuredHeight();
        }

        if (reply.getVisibility() != GONE) {
            reply.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }

        if (bodyTextView.getVisibility() != GONE) {
            // The reply width is subtracted because onLayout puts the reply at the right end of
            // the body's last line.
            int availableWidth = width - imageView.getMeasuredWidth() - margin * 4 - reply.getMeasuredWidth();
            bodyTextView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            measureHeight += bodyTextView.getMeasuredHeight();
        }

        if (authorAvatarView.getVisibility() != GONE && authorNameView.getVisibility() != GONE) {
            authorAvatarView.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            authorNameView.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            measureHeight += Math.max(authorNameView.getMeasuredHeight(), authorAvatarView.getMeasuredHeight());
        }

        if (imageView.getVisibility() != GONE) {
            // The header is at least as tall as the avatar plus the top margin, even when the text
            // beside it is shorter.
            measureHeight = Math.max(margin + imageView.getMeasuredHeight(), measureHeight);
        }

        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

            // The divider shows only when content follows the reason. A lone reason line adds just
            // one margin.
            if (measureHeight > 0) {
                reasonDivider.setVisibility(VISIBLE);
                reasonDivider.measure(MeasureSpec.makeMeasureSpec(width - margin * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.one_dp), MeasureSpec.EXACTLY));
                measureHeight += margin * 2 + reasonDivider.getMeasuredHeight();
            } else {
                reasonDivider.setVisibility(GONE);
                measureHeight += margin;
            }

            measureHeight += reasonTextField.getMeasuredHeight();
        }

        // Date-only case: without it, a tile showing only the date would measure to zero height.
        if (measureHeight == 0 && dateLabel.getVisibility() != GONE) {
            measureHeight = margin + dateLabel.getMeasuredHeight();
        }

        int actionHeight = getResources().getDimensionPixelSize(R.dimen.action_button_height);
        int actionsHeight = 0;
        // Every action is measured to exactly actionHeight, so the last visible one gives the row
        // height. The value is 0 when none are visible.
        for (View v: childViews) {
            if (v.getVisibility() != GONE) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(actionHeight, MeasureSpec.EXACTLY));
                actionsHeight = v.getMeasuredHeight();
            }
        }
        // The bottom margin is added only when there is content above the actions.
        setMeasuredDimension(width, measureHeight + actionsHeight + (measureHeight > 0 ? margin : 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int y = margin;

        // Avatar height plus margin; it serves as the right edge of the avatar column, and the
        // text column starts at margin plus this value.
        int bottom = imageView.getMeasuredHeight() + y;

        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.layout(margin, y, margin + reasonTextField.getMeasuredWidth(), y + reasonTextField.getMeasuredHeight());
            y += reasonTextField.getMeasuredHeight() + margin;
            if (reasonDivider.getVisibility() != GONE) {
                reasonDivider.layout(margin, y, margin + reasonDivider.getMeasuredWidth(), y + reasonDivider.getMeasuredHeight());
                y += reasonDivider.getMeasuredHeight() + margin;
            }
        }
        if (imageView.getVisibility() != GONE) {
            imageView.layout(margin, y, bottom, y + imageView.getMeasuredWidth());
        }

        // Stays true when childViews is empty or every child in it is GONE.
        boolean hiddenActions = true;
        for (View v: childViews) {
            if (v.getVisibility() == GONE) {
                hiddenActions = true;
            } else {
                hiddenActions = false;
                break;
            }
        }

        if (hiddenActions) {
            if (imageView.getVisibility() != GONE && subtitleView.getVisibility() == GONE && bodyTextView.getVisibility() == GONE) {
                if (authorAvatarView.getVisibility() == GONE) {
                    // Centers the name against the avatar when nothing else sits beside it. For
                    // example, an avatar of 40 and text of 20 move y down by 10.
                    y += imageView.getMeasuredHeight() / 2 - textView.getMeasuredHeight() / 2;
                }
            }
        }

        // Left edge of the text column. Subtitle, body and both rows below share it.
        int width1 = imageView.getVisibility() != GONE ? margin + bottom : margin;
        int width2 = width1 + textView.getMeasuredWidth();
        int height = y + textView.getMeasuredHeight();
        textView.layout(width1, y, width2, height);
        int iconLeft = itemSpacing + width2;
        int iconRight = secondaryImageView.getVisibility() != GONE ? iconLeft + secondaryImageView.getMeasuredWidth() : width2;

        // Centers the icon on the name line. For example, text 20 and icon 16 give an offset of
        // (20 - 16) / 2 = 2.
        int yOffset = (textView.getMeasuredHeight() - secondaryImageView.getMeasuredHeight()) / 2;
        secondaryImageView.layout(iconLeft, y + yOffset, iconRight, y + yOffset + secondaryImageView.getMeasuredHeight());

        if (dateLabel.getVisibility() != GONE) {
            int dateLabelRight = width - margin;
            // A reason shown without a divider shares the top line with the date. Otherwise the
            // date aligns with the name row.
            int dateLabelTop = (reasonTextField.getVisibility() != GONE && reasonDivider.getVisibility() == GONE) ?  margin : y;
            dateLabel.layout(dateLabelRight - dateLabel.getMeasuredWidth(), dateLabelTop, dateLabelRight, dateLabelTop + dateLabel.getMeasuredHeight());
        }

        int measuredHeight = y + textView.getMeasuredHeight();
        if (subtitleView.getVisibility() != GONE) {
            subtitleView.layout(width1, measuredHeight, width1 + subtitleView.getMeasuredWidth(), measuredHeight + subtitleView.getMeasuredHeight());
            measuredHeight += subtitleView.getMeasuredHeight();
        }

        if (bodyTextView.getVisibility() != GONE) {
            bodyTextView.layout(width1, measuredHeight, width1 + bodyTextView.getMeasuredWidth(), measuredHeight + bodyTextView.getMeasuredHeight());
            measuredHeight += bodyTextView.getMeasuredHeight();
        }

        if (reply.getVisibility() != GONE) {
            // Right-aligned, with its bottom level with the bottom of the body.
            reply.layout(width - margin - reply.getMeasuredWidth(), measuredHeight - reply.getMeasuredHeight(), width - margin, measuredHeight);

        }

        if (authorAvatarView.getVisibility() != GONE && authorNameView.getVisibility() != GONE) {
            // Adds the height that layoutChildrenRow returns, so the action row starts below the
            // author row.
            measuredHeight += layoutChildrenRow(width1, measuredHeight, authorViews);
        }
        measuredHeight += itemSpacing;

        layoutChildrenRow(width1, measuredHeight, childViews);
    }

    public final void showActionHints() {
        // Hints are shown only for Flipboard items, whose action buttons updateAttributionState
        // has already hidden.
        if (feedItem.isFlipboardItem()) {
            HintManager.instance.showHint(this.likeButton, "likeButtonInlineActionHint");
            HintManager.instance.showHint(this.commentButton, "commentButtonInlineActionHint");
        }
    }

    public void setStatusMaxLines(int i) {
        this.bodyTextView.setMaxLines(i);
    }
}
