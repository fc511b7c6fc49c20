/*
 * Renders a magazine cover as a RelativeLayout with a large cover image, title, description,
 * curator line, image credit, a short list of article titles from the section, like controls,
 * social metrics and, once loaded, a strip of contributor avatars and names. onFinishInflate must
 * run first. It caches every child view and the cover view's layout params and drawables, adjusts
 * the layout outside TV mode, and wires the click listeners in the sibling listener classes. bind
 * then fills the views from a Section and FeedItem, registers for commentary changes and calls
 * loadCommentary. The commentary result is applied on the main thread by CoverSectionItemView$ContributorsCommentaryObserver$ShowContributors,
 * which works through the package-private fields. Later, onCommentaryChanged and onStateChanged
 * refresh the like state, the metrics and the cover image.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLViewIntf;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.model.Image;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoverSectionItemView extends FLRelativeLayout implements FLViewIntf, ItemView, HasCommentaryItem$CommentaryChangedObserver {

    Section section;
    FeedItem feedItem;

    FLImageView coverView;
    FLImageView authorAvatarView;
    FLTextIntf titleView;
    FLTextIntf descriptionView;
    FLTextIntf contributorsView;
    /**
     * Layout params, background and foreground of the inflated cover view. They are captured in
     * onFinishInflate so onStateChanged can build a replacement image view that sits and looks the
     * same.
     */
    ViewGroup.LayoutParams coverLayoutParams;
    /**
     * True while onStateChanged has swapped the cover view for a fresh FLImageView that has no
     * image. It is cleared when the image is set again, so each direction of the swap happens once
     * per state change.
     */
    boolean coverDetached;
    Drawable coverBackground;
    Drawable coverForeground;
    FLTextIntf metricsView;
    /**
     * Image chosen in bind, kept so onStateChanged can reload it into a replacement cover view.
     */
    Image coverImage;
    FLLabelTextView attributionView;
    /**
     * Rebuilt from scratch on every commentary result by CoverSectionItemView$ContributorsCommentaryObserver$ShowContributors. The magazine
     * owner is added first when the section has a profile link, then each fetched contributor in
     * result order.
     */
    ArrayList<CoverSectionItemView$MagazineContributor> contributors;
    private ViewGroup contributorsContainer;
    private View firstItemSpacer;
    private View metaPanel;
    private View followPanel;
    private Button likeButton;
    private Button likesCountButton;
    FLButton commentButton;

    public CoverSectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);

        coverView = (FLImageView) findViewById(R.id.section_cover_tile_image);
        // Captured before any state change can replace coverView, so these always describe the
        // inflated view.
        coverLayoutParams = coverView.getLayoutParams();
        coverBackground = coverView.getBackground();
        coverForeground = coverView.getForeground();
        authorAvatarView = (FLImageView) findViewById(R.id.authorAvatar);
        titleView = (FLTextIntf) findViewById(R.id.title);
        descriptionView = (FLTextIntf) findViewById(R.id.description);
        contributorsView = (FLTextIntf) findViewById(R.id.contributors);
        metricsView = (FLTextIntf) findViewById(R.id.social_metrics);
        attributionView = (FLLabelTextView) findViewById(R.id.attribution);
        contributorsContainer = (ViewGroup) findViewById(R.id.section_meta_contributors_top_3);
        firstItemSpacer = findViewById(R.id.cover_first_item_spacer);
        metaPanel = findViewById(R.id.cover_meta_panel);
        followPanel = findViewById(R.id.cover_meta_follow_this_magazine);
        likeButton = (Button) findViewById(R.id.follow_like_button);
        likesCountButton = (Button) findViewById(R.id.follow_like_count_button);
        commentButton = (FLButton) findViewById(R.id.comment_button);

        // Outside TV mode, hide the TV-only views and reposition the attribution and meta panel
        if (!FlipboardApplication.instance.tvMode) {
            findViewById(R.id.cover_hide_for_not_tv).setVisibility(GONE);
            RelativeLayout.LayoutParams attributionLayoutParams = (RelativeLayout.LayoutParams) attributionView.getLayoutParams();
            // removeRule exists only from API 17; on older versions addRule with anchor 0 clears
            // the rule instead. Either way the attribution ends up anchored to the parent's right
            // edge.
            if (Build.VERSION.SDK_INT >= 17) {
                //noinspection ResourceType
                attributionLayoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
            } else {
                attributionLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
            }
            attributionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // The meta panel moves from the right edge to the left, and on API 17+ the end rule is
            // swapped for start too. rightMargin copies leftMargin so the panel keeps even spacing
            // on both sides.
            RelativeLayout.LayoutParams metaLayoutParams = (RelativeLayout.LayoutParams) metaPanel.getLayoutParams();
            if (Build.VERSION.SDK_INT >= 17) {
                //noinspection ResourceType
                metaLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                //noinspection ResourceType
                metaLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                metaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            } else {
                metaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            }
            metaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            metaLayoutParams.rightMargin = metaLayoutParams.leftMargin;
        }

        // The like, like-count and attribution listeners hold this view and read its item at click
        // time, so they behave correctly before and after bind.
        likeButton.setOnClickListener(new CoverSectionItemView$LikeClick(this));

        likesCountButton.setOnClickListener(new CoverSectionItemView$LikeCountClick(this));

        // This runs before bind, while getItem() is null. The heart therefore shows as unfilled
        // with the count hidden, or both buttons are gone if magazine likes are disabled.
        refreshLikeState();

        attributionView.setOnClickListener(new CoverSectionItemView$AttributionClick(this));
    }

    @Override
    public final void bind(final Section section, FeedItem feedItem) {
        if (this.feedItem != null && this.feedItem.section != null) {
            this.feedItem.section.removeObserver(this);
        }
        this.section = section;
        this.feedItem = feedItem;
        // Registering on the item's section makes onCommentaryChanged run when that section's
        // commentary changes.
        if (feedItem.section != null) {
            feedItem.section.addObserver(this);
        }

        // Starts an activity fetch with no observer. The result this view actually consumes comes
        // from the second fetch in loadCommentary at the end of bind.
        FlipboardManager.instance.fetchItemActivity(Collections.singletonList(feedItem), null);
        refreshMetrics();
        refreshLikeState();

        // Cover image precedence is the item's own coverImage, then the main item's image, then
        // the section's top item's image, then below, the first section link's image. Only the
        // main-item branch sets the attribution view's tag, to that item's source URL.
        if (feedItem.coverImage != null) {
            coverImage = feedItem.coverImage;
        } else if (feedItem.mainItem != null) {
            coverImage = feedItem.mainItem.getImage();
            attributionView.setTag(feedItem.mainItem.sourceURL);
        } else if (section.topItem != null) {
            coverImage = section.topItem.getImage();
        }

        if (coverImage == null && feedItem.sectionLinks != null && feedItem.sectionLinks.size() > 0) {
            coverImage = feedItem.sectionLinks.get(0).image;
        }

        if (coverImage != null) {
            coverView.setImage(coverImage);
        }

        // Shown only for magazines that are not public; this call never hides the panel.
        if (!section.isPublicMagazine()) {
            AndroidUtil.setVisibilityIfChanged(followPanel, VISIBLE);
        }
        final FeedItem primaryItem = feedItem.getPrimaryItem();

        authorAvatarView.setOnClickListener(new CoverSectionItemView$AuthorAvatarClick(this, section));

        if (primaryItem.authorImage != null) {
            authorAvatarView.setAlign(FLImageView.Align.FILL);
            authorAvatarView.setImage(primaryItem.authorImage);
            AndroidUtil.setVisibilityIfChanged(authorAvatarView, VISIBLE);
        } else {
            AndroidUtil.setVisibilityIfChanged(authorAvatarView, GONE);
        }

        String displayTitle = ItemDisplayUtil.getDisplayTitle(feedItem);
        if (displayTitle != null) {
            titleView.setText(displayTitle);
        }

        descriptionView.setText(feedItem.description);

        String authorDisplayName = feedItem.getPrimaryItem().authorDisplayName;
        if (authorDisplayName != null) {
            String contributorsFormat = getResources().getString(R.string.single_curator_format);
            contributorsView.setText(Format.format(contributorsFormat, authorDisplayName));
        }

        // Credit text comes from the cover image's attribution, falling back to the main item's
        // source name. A null or empty result leaves the attribution text unchanged.
        String attribution = null;
        if (coverImage != null) {
            attribution = coverImage.attribution;
        }
        if (attribution == null && (feedItem.mainItem != null)) {
            attribution = ItemDisplayUtil.getSourceName(feedItem.mainItem);
        }
        if (attribution != null && attribution.length() > 0) {
            attributionView.setText(Format.format(getResources().getString(R.string.image_credit_format), attribution));
        }

        // Fills the title list up to cover_page_max_items rows. The main item goes first, with
        // large text only in TV mode. Section items with a null id or the main item's id are
        // skipped, but only when a main item exists. lastItem is true for a row offered when one
        // slot is left. Example with maxItems 3 and a main item: the next accepted item is offered
        // at count 1 (false), the one after at count 2 (true), so the third row hides its
        // separator.
        final int maxItems = getResources().getInteger(R.integer.cover_page_max_items);
        int numberOfItems = 0;
        if (feedItem.mainItem != null) {
            addTitleItem(feedItem.mainItem, contributorsContainer, FlipboardApplication.instance.tvMode, false);
            numberOfItems++;
        }
        List<FeedItem> items = section.getItems();
        for (int i = 0; (numberOfItems < maxItems) && (i < items.size()); i++) {
            FeedItem item = items.get(i);
            if (feedItem.mainItem != null && (item.id == null || item.id.equals(feedItem.mainItem.id))) {
                continue;
            }
            if (addTitleItem(item, contributorsContainer, false, numberOfItems == maxItems - 1)) {
                numberOfItems++;
            }
        }
        // INVISIBLE rather than GONE keeps the spacer's room in the layout when no title rows were
        // added.
        if (numberOfItems == 0) {
            firstItemSpacer.setVisibility(View.INVISIBLE);
        }
        // Hides the meta panel when the section has no more items than rows shown, e.g. 3 items
        // and 3 rows. Rejected and skipped items still count toward items.size().
        if (items.size() <= numberOfItems) {
            metaPanel.setVisibility(View.INVISIBLE);
        }
        loadCommentary();
    }

    /**
     * Adds one inflated title_item row to container and returns true. Items of type sectionCover,
     * or with a null or empty title, return false without touching the container. item.type must
     * be non-null.
     */
    private boolean addTitleItem(FeedItem item, ViewGroup container, boolean largeTitleText, boolean lastItem) {
        boolean added = false;
        if (!item.type.equals("sectionCover") && item.title != null && item.title.length() > 0) {
            View itemView = View.inflate(getContext(), R.layout.title_item, null);
            FLTextIntf titleView = (FLTextIntf) itemView.findViewById(R.id.title);
            FLTextIntf sourceView = (FLTextIntf) itemView.findViewById(R.id.source_view_container);

            titleView.setText(item.title);

            if (largeTitleText) {
                // The size comes from getDimensionPixelSize, so it is in pixels; the first
                // argument selects the unit.
                titleView.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.cover_tile_large_title_text_size));
            }

            final String sectionName = ItemDisplayUtil.getSourceName(item);
            sourceView.setText(sectionName);
            container.addView(itemView);
            // The final row drops its first_separator so no divider trails the list.
            if (lastItem) {
                View firstSeparator = itemView.findViewById(R.id.first_separator);
                firstSeparator.setVisibility(View.GONE);
            }
            added = true;
        }
        return added;
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (feedItem != null && feedItem.section != null) {
            feedItem.section.removeObserver(this);
            feedItem.section.addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (feedItem != null && feedItem.section != null) {
            feedItem.section.removeObserver(this);
        }
    }

    /**
     * A missing item or primary item is treated as not liked.
     */
    private void refreshLikeState() {
        if (getItem() == null || getItem().getPrimaryItem() == null) {
            updateLikeButtons(false);
        } else {
            updateLikeButtons(getItem().getPrimaryItem().isLiked());
        }
    }

    /**
     * Likes are enabled when the DisableMagazineLikes setting is off and, if an item is bound, its
     * primary item's canLike is true. When enabled, the count button shows the singular string for
     * 1 and the plural for more. At zero it is INVISIBLE so the layout keeps its place; when likes
     * are disabled both buttons are GONE. The liked state is taken as an argument, so the like
     * listener can pass the state it expects after toggling.
     */
    final void updateLikeButtons(boolean isLiked) {
        boolean enableLikes = !FlipboardManager.instance.getSettings().DisableMagazineLikes;
        if (getItem() != null && getItem().getPrimaryItem() != null) {
            FeedItem primaryItem = getItem().getPrimaryItem();
            enableLikes &= primaryItem.canLike;
        }

        if (enableLikes) {
            Drawable likeButtonImage;
            if (isLiked) {
                likeButtonImage = getResources().getDrawable(R.drawable.follow_v5_filled_heart);
            } else {
                likeButtonImage = getResources().getDrawable(R.drawable.follow_v5_unfilled_heart);
            }
            likeButton.setCompoundDrawablesWithIntrinsicBounds(likeButtonImage, null, null, null);
            likeButton.setVisibility(View.VISIBLE);
            likesCountButton.setVisibility(View.VISIBLE);

            int likeCount = 0;

            if (getItem() != null && getItem().getPrimaryItem() != null && getItem().getPrimaryItem().commentary != null) {
                likeCount = getItem().getPrimaryItem().commentary.likeCount;
            }

            if (likeCount > 0) {
                final String likesString;
                if (likeCount == 1) {
                    likesString = getResources().getString(R.string.magazine_follow_like_social_action_item_singular);
                } else {
                    likesString = getResources().getString(R.string.magazine_follow_like_social_action_item_plural);
                }
                String likeCountString = Format.format(likesString, likeCount);
                likesCountButton.setText(likeCountString);
                likesCountButton.setVisibility(View.VISIBLE);
            } else {
                likesCountButton.setVisibility(View.INVISIBLE);
            }
        } else {
            likeButton.setVisibility(View.GONE);
            likesCountButton.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the section commentary's metrics into one text, one per line. The newline check
     * compares each entry by identity with the list's last element, so a list a, b gives a,
     * newline, b. With no metrics, or an empty result, the metrics view keeps its previous text.
     * Requires feedItem to be bound.
     */
    private void refreshMetrics() {
        if (feedItem.section != null && feedItem.section.commentary != null && feedItem.section.commentary.metrics != null) {
            StringBuilder metricsStringBuilder = new StringBuilder();
            List<String> metricsList = feedItem.section.commentary.metrics;
            for (String metric : metricsList) {
                metricsStringBuilder.append(metric);
                if (metric != metricsList.get(metricsList.size() - 1)) {
                    metricsStringBuilder.append('\n');
                }
            }
            if (metricsStringBuilder.length() > 0) {
                metricsView.setText(metricsStringBuilder.toString());
            }
        }
    }

    @Override
    public final void onStateChanged(boolean enteringState, int state) {
        FlipboardManager.checkUIThread("CoverSectionItemTablet:onPageOffsetChange");
        if (AndroidUtil.isValidOrientation(enteringState, state)) {
            if (coverDetached) {
                coverDetached = false;
                if (coverImage != null) {
                    coverView.setImage(coverImage);
                }
            }
        } else {
            if (!coverDetached) {
                coverDetached = true;
                removeView(coverView);
                coverView = new FLImageView(getContext(), coverView);
                coverView.setBackgroundDrawable(coverBackground);
                coverView.setForeground(coverForeground);
                addView(coverView, 0, coverLayoutParams);
            }
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem item) {
        refreshMetrics();
        // Check if the logged in user has liked the original item
        if (getItem() != null && getItem().getPrimaryItem() != null && item != null && item.commentary != null) {
            Account flipboardAccount = FlipboardManager.instance.user.getAccount("flipboard");
            if (flipboardAccount != null) {
                boolean isLiked = item.commentary.isLiked(flipboardAccount);
                getItem().getPrimaryItem().setLiked(isLiked);
            }
        }
        refreshLikeState();
    }

    /**
     * Fetches activity for the bound item alone; the result reaches CoverSectionItemView$ContributorsCommentaryObserver, which
     * applies it on the main thread. Requires bind to have set feedItem.
     */
    public final void loadCommentary() {
        List<FeedItem> magazine = new ArrayList<>();
        magazine.add(feedItem);
        FlipboardManager.instance.fetchItemActivityDefault(magazine, new CoverSectionItemView$ContributorsCommentaryObserver(this));
    }

    /**
     * Opens the linked section with extras naming the cover as source and the current section's
     * toc remote id as origin. A null link does nothing, and section.tocSection must be non-null.
     */
    final void openSocialShare(FeedSectionLink sectionLink, Section section) {
        if (sectionLink != null) {
            Bundle extras = new Bundle();
            extras.putString("source", "mag_cover");
            extras.putString("originSectionIdentifier", section.tocSection.remoteid);
            SocialHelper.openSectionFromContext(new Section(sectionLink), getContext(), extras);
        }
    }
}
