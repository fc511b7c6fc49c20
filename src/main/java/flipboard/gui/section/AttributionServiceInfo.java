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

    public FLTextView reasonTextField;
    public View reasonDivider;
    public FLTextView reply;

    private ImageView authorAvatarView;
    private FLLabelTextView authorNameView;
    private List<View> authorViews;
    private FLTextView subtitleView;
    private FLTextView bodyTextView;
    private FLLabelTextView dateLabel;
    private FeedItem originalItem;
    private boolean actionsHidden;
    public boolean compact;

    public AttributionServiceInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (FlipboardActivity) context;
        actionViews = new ArrayList<View>();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!compact) {
                    SocialHelper.openSocialCard(primaryItem, section, activity, UsageEvent.SocialCardNavFrom.layout_button);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (FLImageView) findViewById(R.id.avatar);
        authorText = (FLTextView) findViewById(R.id.service_info_author);
        serviceIconView = (FLImageView) findViewById(R.id.service_info_icon);
        dateLabel = (FLLabelTextView) findViewById(R.id.time_label);
        subtitleView = (FLTextView) findViewById(R.id.service_info_subtitle);
        bodyTextView = (FLTextView) findViewById(R.id.status_text);
        authorAvatarView = (ImageView) findViewById(R.id.author_avatar);
        authorNameView = (FLLabelTextView) findViewById(R.id.author_name);
        ButterKnife.inject(this);
    }

    public final boolean hasAttribution() {
        return item.hasServiceItem() || item.hasReason();
    }

    @Override
    public final void bind(final Section section, final FeedItem item) {
        this.item = item;
        this.section = section;

        setTag(item);

        primaryItem = item.getPrimaryItem();

        if (item.hideTimelineDate()) {
            dateLabel.setVisibility(View.GONE);
        } else {
            String date = JavaUtil.formatSmartTime(getContext(), item.dateCreated * 1000L).toString();
            dateLabel.setText(date);
            dateLabel.setVisibility(View.VISIBLE);
        }

        Bundle usageDetails = new Bundle();
        usageDetails.putString("source", "sectionLink");
        usageDetails.putString("originSectionIdentifier", section.tocSection.remoteid);
        usageDetails.putString("linkType", "magazine");

        setReasonField(usageDetails);

        if (item.hasServiceItem() || compact) {
            FeedItem originalItem = primaryItem.getOriginal();
            boolean isFlipboardItem = false;
            ConfigService serviceConfig = FlipboardManager.instance.getConfigService(primaryItem.socialServiceName());
            authorText.setVisibility(View.VISIBLE);

            FeedSectionLink link = item.getAuthorSectionLink();
            if (item != primaryItem || link == null) {
                isFlipboardItem = primaryItem.service != null && primaryItem.service.equals("flipboard");
                if (!compact && originalItem != primaryItem && !isFlipboardItem) {
                    this.originalItem = originalItem;

                    authorNameView.setVisibility(View.VISIBLE);
                    authorNameView.setText(this.originalItem.getAuthorDisplayName());

                    authorAvatarView.setVisibility(View.VISIBLE);

                    authorViews = Arrays.<View>asList(authorAvatarView, authorNameView);
                    serviceConfig = FlipboardManager.instance.getConfigService(primaryItem.socialServiceName());
                }

                if (primaryItem.authorImage != null && primaryItem.authorImage.getImage() != null) {
                    avatarView.setImage(primaryItem.authorImage.getImage());
                } else {
                    avatarView.setBitmap(R.drawable.generic_social_avatar);
                }
                authorText.setText(primaryItem.getAuthorDisplayName());

                // Set the service icon unless the item comes from Google Reader or Flipboard.
                if (primaryItem.service != null && !primaryItem.service.equals("googlereader") && !isFlipboardItem && serviceConfig != null && serviceConfig.icon32URL != null) {
                    serviceIconView.setImage(serviceConfig.icon32URL);
                } else {
                    serviceIconView.setVisibility(View.GONE);
                }
            } else {
                authorText.setText(link.title);

                if (link.image != null) {
                    avatarView.setVisibility(View.VISIBLE);
                    avatarView.setImage(link.image);
                } else {
                    avatarView.setVisibility(View.GONE);
                }

                serviceIconView.setVisibility(View.GONE);
            }

            final FeedSectionLink authorLink = primaryItem.getAuthorSectionLink();
            if (authorLink != null && authorLink.remoteid != null) {
                avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putString("source", UsageEvent.SectionNavFrom.layout.toString());
                        extras.putString("originSectionIdentifier", section.tocSection.remoteid);
                        SocialHelper.openSectionFromContext(new Section(authorLink), getContext(), extras);
                    }
                });
            }

            if (primaryItem.canLike) {
                likeButton = (AttributionButtonWithText) inflate(activity, R.layout.attribution_button_with_label, null);
                likeButton.setId(R.id.btn_like);
                addView(likeButton);
                actionViews.add(likeButton);
                likeButton.setTag(primaryItem);
                likeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (primaryItem.isFlipboardItem()) {
                            HintManager.instance.recordAction("likeButtonTapped");
                        }
                        SocialHelper.toggleLike((FeedItem) v.getTag(), activity, section);
                        updateColors();
                    }
                });
            }

            if (primaryItem.canReply && !compact) {
                replyButton = (AttributionButtonWithText) inflate(activity, R.layout.attribution_button_with_label, null);
                replyButton.setId(R.id.btn_reply);
                addView(replyButton);
                actionViews.add(replyButton);
                replyButton.setTag(item);
                replyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (primaryItem.isFlipboardItem()) {
                            HintManager.instance.recordAction("commentButtonTapped");
                        }
                        SocialHelper.openSocialCard(primaryItem, section, activity, UsageEvent.SocialCardNavFrom.layout_button);
                    }
                });
            }

            if (primaryItem.canShare(serviceConfig)) {
                shareButton = (AttributionButtonWithText) inflate(activity, R.layout.attribution_button_with_label, null);
                shareButton.setId(R.id.btn_share_item);
                addView(shareButton);
                actionViews.add(shareButton);
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialHelper.shareWithService(activity, section, item);
                    }
                });
            }

            if(item.itemPrice != null && !compact) {
                FLButton priceButton = (FLButton) inflate(activity,R.layout.section_infopanel_price_button, null);
                priceButton.setId(R.id.btn_price);
                priceButton.setText(item.itemPrice);
                addView(priceButton);
                actionViews.add(priceButton);
                priceButton.setTag(item);
            }

            if(primaryItem.canReply || primaryItem.canLike) {
                setCommentary(primaryItem.commentary);
            }

            String bodyText = primaryItem.getPlainText();
            if (this.originalItem != null || bodyText == null || bodyText.length() <= 0) {
                bodyTextView.setVisibility(View.GONE);
                reply.setVisibility(View.GONE);
            } else {
                if (compact) {
                    bodyTextView.setMaxLines(100000);
                }

                SocialHelper.setLinkedTextWithListener(bodyTextView, bodyText, primaryItem.sectionLinks, null, usageDetails);
                bodyTextView.setVisibility(View.VISIBLE);
                reply.setVisibility(View.VISIBLE);
            }

            if (compact) {
                reply.setVisibility(View.GONE);
            }

            setSubtitle(usageDetails);

            if (compact && primaryItem.sectionLinks != null) {
                if (primaryItem.sectionLinks.size() > 0) {
                    // Scans for the author link; the result is not used.
                    for (FeedSectionLink sectionLink : primaryItem.sectionLinks) {
                        if (sectionLink.type != null && sectionLink.type.equals("author")) {
                            break;
                        }
                    }
                }
            }

            needsRefresh = false;
            updateColors();

            if (section.hideAvatar && !compact && actionsHidden) {
                avatarView.setVisibility(View.GONE);
                if (bodyTextView.getVisibility() == View.GONE) {
                    authorText.setVisibility(View.GONE);
                }
            }
        } else {
            avatarView.setVisibility(View.GONE);
            if (reasonTextField.getVisibility() == GONE) {
                dateLabel.setVisibility(View.GONE);
            }
        }
    }

    void setSubtitle(Bundle usageDetails) {
        if (primaryItem.service != null && primaryItem.service.equals("flipboard") && primaryItem.sectionLinks != null) {
            if (primaryItem.sectionLinks.size() > 0) {
                for (FeedSectionLink sectionLink : primaryItem.sectionLinks) {
                    if (sectionLink.type != null && sectionLink.type.equals("magazine")) {
                        if (!(section.isSameSection(sectionLink))) {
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

    public void setReasonField(Bundle usageDetails) {
        if (item.hasReason()) {
            String displayText = item.reason.text;
            FeedSectionLink link = item.reason.sectionLinks.get(0);

            if (!(section.isSameSection(link))) {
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
        if (inverted != this.inverted) {
            this.inverted = inverted;
            updateColors();
        }
        setBackgroundResource(inverted ? R.drawable.tile_bg_invert : R.drawable.tile_bg);
    }


    @Override
    protected final void updateColors() {
        super.updateColors();

        if (primaryItem.isFlipboardItem()) {
            for (View v: actionViews) {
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
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int measureHeight = 0;

        if (avatarView.getVisibility() != GONE) {
            measureChild(avatarView);
        }

        if (serviceIconView.getVisibility() != GONE) {
            measureChild(serviceIconView);
        }

        // Date label
        int dateLabelWidth = 0;
        int dateLabelWidthOffset = hSpacing;
        if (dateLabel.getVisibility() == GONE) {
            dateLabelWidthOffset *= 2;
        } else {
            dateLabel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            dateLabelWidth = dateLabel.getMeasuredWidth();
            dateLabelWidthOffset += hSpacing * 2;
        }

        int attributionWidth = width - avatarView.getMeasuredWidth() - serviceIconView.getMeasuredWidth() - dateLabelWidth - spacing * 4 - dateLabelWidthOffset;
        if (authorText.getVisibility() != GONE) {
            authorText.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            measureHeight += spacing + authorText.getMeasuredHeight();
        }

        if (subtitleView.getVisibility() != GONE) {
            subtitleView.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            measureHeight += subtitleView.getMeasuredHeight();
        }

        if (reply.getVisibility() != GONE) {
            reply.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }

        if (bodyTextView.getVisibility() != GONE) {
            int availableWidth = width - avatarView.getMeasuredWidth() - spacing * 4 - reply.getMeasuredWidth();
            bodyTextView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            measureHeight += bodyTextView.getMeasuredHeight();
        }

        if (authorAvatarView.getVisibility() != GONE && authorNameView.getVisibility() != GONE) {
            authorAvatarView.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            authorNameView.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            measureHeight += Math.max(authorNameView.getMeasuredHeight(), authorAvatarView.getMeasuredHeight());
        }

        if (avatarView.getVisibility() != GONE) {
            measureHeight = Math.max(spacing + avatarView.getMeasuredHeight(), measureHeight);
        }

        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

            if (measureHeight > 0) {
                reasonDivider.setVisibility(VISIBLE);
                reasonDivider.measure(MeasureSpec.makeMeasureSpec(width - spacing * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.one_dp), MeasureSpec.EXACTLY));
                measureHeight += spacing * 2 + reasonDivider.getMeasuredHeight();
            } else {
                reasonDivider.setVisibility(GONE);
                measureHeight += spacing;
            }

            measureHeight += reasonTextField.getMeasuredHeight();
        }

        if (measureHeight == 0 && dateLabel.getVisibility() != GONE) {
            measureHeight = spacing + dateLabel.getMeasuredHeight();
        }

        int actionHeight = getResources().getDimensionPixelSize(R.dimen.action_button_height);
        int actionsHeight = 0;
        for (View v: actionViews) {
            if (v.getVisibility() != GONE) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(actionHeight, MeasureSpec.EXACTLY));
                actionsHeight = v.getMeasuredHeight();
            }
        }
        setMeasuredDimension(width, measureHeight + actionsHeight + (measureHeight > 0 ? spacing : 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int y = spacing;

        int bottom = avatarView.getMeasuredHeight() + y;

        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.layout(spacing, y, spacing + reasonTextField.getMeasuredWidth(), y + reasonTextField.getMeasuredHeight());
            y += reasonTextField.getMeasuredHeight() + spacing;
            if (reasonDivider.getVisibility() != GONE) {
                reasonDivider.layout(spacing, y, spacing + reasonDivider.getMeasuredWidth(), y + reasonDivider.getMeasuredHeight());
                y += reasonDivider.getMeasuredHeight() + spacing;
            }
        }
        if (avatarView.getVisibility() != GONE) {
            avatarView.layout(spacing, y, bottom, y + avatarView.getMeasuredWidth());
        }

        boolean hiddenActions = true;
        for (View v: actionViews) {
            if (v.getVisibility() == GONE) {
                hiddenActions = true;
            } else {
                hiddenActions = false;
                break;
            }
        }

        if (hiddenActions) {
            if (avatarView.getVisibility() != GONE && subtitleView.getVisibility() == GONE && bodyTextView.getVisibility() == GONE) {
                if (authorAvatarView.getVisibility() == GONE) {
                    y += avatarView.getMeasuredHeight() / 2 - authorText.getMeasuredHeight() / 2;
                }
            }
        }

        int width1 = avatarView.getVisibility() != GONE ? spacing + bottom : spacing;
        int width2 = width1 + authorText.getMeasuredWidth();
        int height = y + authorText.getMeasuredHeight();
        authorText.layout(width1, y, width2, height);
        int iconLeft = hSpacing + width2;
        int iconRight = serviceIconView.getVisibility() != GONE ? iconLeft + serviceIconView.getMeasuredWidth() : width2;

        int yOffset = (authorText.getMeasuredHeight() - serviceIconView.getMeasuredHeight()) / 2;
        serviceIconView.layout(iconLeft, y + yOffset, iconRight, y + yOffset + serviceIconView.getMeasuredHeight());

        if (dateLabel.getVisibility() != GONE) {
            int dateLabelRight = width - spacing;
            int dateLabelTop = (reasonTextField.getVisibility() != GONE && reasonDivider.getVisibility() == GONE) ?  spacing : y;
            dateLabel.layout(dateLabelRight - dateLabel.getMeasuredWidth(), dateLabelTop, dateLabelRight, dateLabelTop + dateLabel.getMeasuredHeight());
        }

        int measuredHeight = y + authorText.getMeasuredHeight();
        if (subtitleView.getVisibility() != GONE) {
            subtitleView.layout(width1, measuredHeight, width1 + subtitleView.getMeasuredWidth(), measuredHeight + subtitleView.getMeasuredHeight());
            measuredHeight += subtitleView.getMeasuredHeight();
        }

        if (bodyTextView.getVisibility() != GONE) {
            bodyTextView.layout(width1, measuredHeight, width1 + bodyTextView.getMeasuredWidth(), measuredHeight + bodyTextView.getMeasuredHeight());
            measuredHeight += bodyTextView.getMeasuredHeight();
        }

        if (reply.getVisibility() != GONE) {
            reply.layout(width - spacing - reply.getMeasuredWidth(), measuredHeight - reply.getMeasuredHeight(), width - spacing, measuredHeight);

        }

        if (authorAvatarView.getVisibility() != GONE && authorNameView.getVisibility() != GONE) {
            measuredHeight += layoutChildren(width1, measuredHeight, authorViews);
        }
        measuredHeight += hSpacing;

        layoutChildren(width1, measuredHeight, actionViews);
    }

    public final void showActionHints() {
        if (primaryItem.isFlipboardItem()) {
            HintManager.instance.showHint(this.likeButton, "likeButtonInlineActionHint");
            HintManager.instance.showHint(this.replyButton, "commentButtonInlineActionHint");
        }
    }

    public void setStatusMaxLines(int i) {
        this.bodyTextView.setMaxLines(i);
    }
}
