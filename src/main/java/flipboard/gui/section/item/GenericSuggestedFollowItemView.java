/*
 * Renders a pagebox of suggested profiles or topics as swipeable rows, followed by a
 * non-dismissable "see all" row. bind must run before setPagebox, because setPagebox reads
 * section. setPagebox wraps the sidebar group in a synthetic FeedItem, sizes the row count to the
 * screen height and builds rows through getRowView. Dismissing a row, by swipe or after a follow
 * tap, recycles it for the next pending link or hides it, and draw paints dividers for the rows
 * still shown. While attached, the view observes the user and keeps feedSectionLinks in step with
 * follow changes.
 */
package flipboard.gui.section.item;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.item.PageboxView;
import flipboard.gui.swipe.SwipeDismissTouchListener$DismissCallback;
import flipboard.gui.swipe.SwipeableLinearLayout;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User$Message;
import flipboard.usage.UsageEvent;





import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Observer;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenericSuggestedFollowItemView extends FrameLayout implements PageboxView, Flap$TypedResultObserver, Observer {

    /**
     * Filled by the view injector during onFinishInflate, as are the next three fields.
     */
    protected SwipeableLinearLayout suggestedUserList;

    protected FLTextView headerTitle;

    protected FLImageView backgroundImage;

    protected LinearLayout rowContainer;

    /**
     * Holds every suggestion in order, both shown and pending; getRowView positions index into it.
     */
    protected ArrayList<FeedSectionLink> feedSectionLinks = new ArrayList<>();

    boolean isTopic;

    /**
     * Starts at 5 but setPagebox recomputes it. It is the number of rows created and the base of
     * the divider count in draw.
     */
    private int maxVisibleCount = 5;

    /**
     * Index of the next pending link to bind when a row is dismissed. It starts equal to
     * maxVisibleCount and grows as rows are recycled.
     */
    int initialVisibleCount = maxVisibleCount;

    /**
     * Counts rows that were dismissed with no pending link to replace them. Those rows are kept
     * but hidden at the end of the list.
     */
    int animatedCount;

    String usageType;

    private FeedItem feedItem;

    Section section;

    /**
     * Reassigned for each visible row, so it holds the last one created. All of them behave alike
     * because they act only on the dismissed view passed in. It stays null until a visible row has
     * been added.
     */
    SwipeDismissTouchListener$DismissCallback dismissCallback;

    private Paint dividerPaint;

    SidebarGroup$RenderHints renderHints;

    public GenericSuggestedFollowItemView(Context context) {
        super(context);
    }

    public GenericSuggestedFollowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Views must exist before the divider paint and later calls use the injected fields, so
        // injection comes first.
        super.onFinishInflate();
        ButterKnife.inject(this);
        dividerPaint = new Paint();
        dividerPaint.setColor(getResources().getColor(R.color.suggested_smart_divider));
        dividerPaint.setStyle(Paint.Style.FILL);
        // Converts 1 dp to pixels, for example 3.0 px on a density-3 screen.
        dividerPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        // ViewGroups skip their own drawing by default; clearing the flag lets the divider pass in
        // draw run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Starts at the top edge of the list, which assumes the list sits at the bottom of this
        // view.
        int offsetY = getHeight() - suggestedUserList.getMeasuredHeight();
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.l1_item_side_padding);
        int offsetX;
        if (isTopic) {
            offsetX = sidePadding;
        } else {
            // Profile rows indent the divider past the avatar column, while topic rows, which have
            // no image, start at the side padding.
            offsetX = sidePadding * 2 + getResources().getDimensionPixelSize(R.dimen.suggested_avatar_side_padding);
        }
        // divider line below each row that is still shown
        for(int i = 0; i < (maxVisibleCount - animatedCount); i++) {
            int right = getWidth();
            offsetY += suggestedUserList.getChildAt(i).getMeasuredHeight();
            // Each line is drawn at the bottom of a row, shifted up by this view's bottom padding.
            canvas.drawLine(offsetX, offsetY - getPaddingBottom(), right, offsetY - getPaddingBottom(), dividerPaint);
        }
    }

    @Override
    public void setPagebox(SidebarGroup sidebarGroup) {
        usageType = sidebarGroup.usageType;
        feedItem = new FeedItem();
        renderHints = sidebarGroup.getPageboxHints();
        feedItem.image = renderHints.backgroundImage;
        feedItem.type = renderHints.type;
        feedItem.id = sidebarGroup.groupId;
        feedItem.groupId = sidebarGroup.groupId;
        feedItem.title = sidebarGroup.title;
        feedItem.groups = Collections.singletonList(sidebarGroup);
        // Without a background image, a solid no-pagebox color is used. With one, a different
        // placeholder color and an overlay foreground sit over the image.
        int placeholderId = R.color.suggested_smart_no_pagebox_background;
        if (feedItem.image != null) {
            backgroundImage.setImage(feedItem.image);
            placeholderId = R.color.suggested_smart_background;
            backgroundImage.setForeground(getResources().getDrawable(R.color.suggested_follow_overlay));
        }
        backgroundImage.setPlaceholder(getResources().getDrawable(placeholderId));
        // Reads the section set by bind. Without a section header, the rows are pushed down by a
        // larger top margin.
        if (!section.hasHeader()) {
            int largeMargin = getResources().getDimensionPixelSize(R.dimen.suggested_smart_top_margin);
            rowContainer.setPadding(0, largeMargin, 0, 0);
        }
        feedSectionLinks.clear();
        suggestedUserList.removeAllViews();
        if (feedItem == null || feedItem.groups == null || feedItem.groups.isEmpty()) {
            this.setVisibility(View.GONE);
            return;
        }
        // Only the first group's items are shown, and hidden items are filtered out. If none
        // remain, the whole view is hidden.
        List<FeedItem> smartSuggestedUsers = AndroidUtil.removeHiddenItems(feedItem.groups.get(0).items);
        if (smartSuggestedUsers.isEmpty()) {
            this.setVisibility(View.GONE);
            return;
        }
        if (feedItem.title != null) {
            headerTitle.setText(feedItem.title.toUpperCase());
        } else {
            headerTitle.setVisibility(View.GONE);
        }
        // Casting the context to Activity assumes this view is inflated in an activity.
        int screenHeight = AndroidUtil.getContentHeight((Activity) this.getContext());
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.suggested_smart_header_height);
        // The header area counts its height plus top padding twice.
        int headerViewHeight = headerHeight + getResources().getDimensionPixelSize(R.dimen.suggested_smart_top_padding) * 2;
        int rowsAvailableSpace = screenHeight - headerViewHeight;
        // The first item alone decides topic or profile styling for the rows, the dividers and the
        // "see all" row.
        isTopic = "topic".equals(smartSuggestedUsers.get(0).feedType);
        int desiredRowHeight;

        if (isTopic) {
            desiredRowHeight = getResources().getDimensionPixelSize(R.dimen.suggested_smart_header_height);
        } else {
            desiredRowHeight = getResources().getDimensionPixelSize(R.dimen.suggested_smart_row_default_height);
        }
        // Integer division floors the result. For example, 1800 px content minus 180 px header
        // leaves 1620 px, and 1620 / 200 gives 8 rows, which is then capped to 6 if only 6
        // suggestions remain.
        maxVisibleCount = rowsAvailableSpace / desiredRowHeight;
        if (maxVisibleCount > smartSuggestedUsers.size()) {
            maxVisibleCount = smartSuggestedUsers.size();
        }
        initialVisibleCount = maxVisibleCount;

        // Every suggestion gets a link, but only the first maxVisibleCount get a row; the rest
        // wait in feedSectionLinks for recycling.
        for (int i = 0; i < smartSuggestedUsers.size(); i++) {
            FeedItem feedItem = smartSuggestedUsers.get(i);
            FeedSectionLink link = new FeedSectionLink(feedItem);
            feedSectionLinks.add(link);
            if (i < maxVisibleCount) {
                View rowView = getRowView(i, null);
                dismissCallback = new SwipeDismissTouchListener$DismissCallback() {
                    @Override
                    public boolean canDismiss() {
                        return true;
                    }

                    @Override
                    public void onDismiss(View dismissView) {
                        Animator collapseHeight = AnimatorInflater.loadAnimator(dismissView.getContext(),
                            R.animator.animator_collapse_height);
                        collapseHeight.setTarget(dismissView);
                        collapseHeight.addListener(new AnimatorListenerAdapter() {
                            final View itemView = dismissView;

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                // reuse the dismissed row for the next pending link, or hide it at the end
                                if (!feedSectionLinks.isEmpty() && initialVisibleCount < feedSectionLinks.size()) {
                                    getRowView(initialVisibleCount++, itemView);
                                } else {
                                    // Removing and re-adding moves the now invisible row to the
                                    // end, which keeps the visible rows first for draw. The
                                    // animatedCount increment and invalidate then make draw paint
                                    // one fewer divider.
                                    suggestedUserList.removeView(itemView);
                                    itemView.setVisibility(View.INVISIBLE);
                                    suggestedUserList.addView(itemView);
                                    animatedCount++;
                                    invalidate();
                                }
                            }
                        });
                        collapseHeight.start();
                    }
                };
                suggestedUserList.addSwipeableView(rowView, dismissCallback);
            }
        }

        // Builds the trailing "see all" row in code, at header height with a chevron on the right.
        FLTextView headerView = new FLTextView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        int padding = getResources().getDimensionPixelSize(R.dimen.l1_item_side_padding);
        headerView.setPadding(padding, 0, padding, 0);
        headerView.setLayoutParams(lp);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.l1_item_footer));
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_bg));
        Drawable right = getResources().getDrawable(R.drawable.carousel_chevron);
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        headerView.setCompoundDrawables(null, null, right, null);
        if (isTopic) {
            headerView.setTextColor(getResources().getColor(R.color.suggested_smart_no_pagebox_background));
            headerView.setText(R.string.title_all_topics);
        } else {
            // For profiles, the left padding lines the text up with the row titles after the
            // avatar column, matching the divider indent in draw.
            headerView.setPadding(padding * 2 + getResources().getDimensionPixelSize(R.dimen.suggested_avatar_side_padding), 0, padding, 0);
            headerView.setTextColor(getResources().getColor(R.color.brand_red));
            headerView.setText(R.string.title_profiles);
        }
        // canDismiss returning false keeps this row from being swiped away.
        suggestedUserList.addSwipeableView(headerView, new SwipeDismissTouchListener$DismissCallback() {
            @Override
            public boolean canDismiss() {
                return false;
            }

            @Override
            public void onDismiss(View view) {

            }
        });
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTopic) {
                    // Topics and profiles open different fragment screens through
                    // createFragmentIntent. The profile screen also receives the current user's
                    // uid.
                    getContext().startActivity(GenericFragmentActivity.createFragmentIntent(getContext(), null, 11));
                } else {
                    getContext().startActivity(GenericFragmentActivity.createFragmentIntent(getContext(), null, 5).putExtra(
                            "uid", FlipboardManager.instance.user.uid));
                }
            }
        });
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        feedItem = item;
        this.section = section;
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    /**
     * Creates a row when view is null, or rebinds an existing row, and fills it from
     * feedSectionLinks at position. The holder kept in the view tag lets a recycled row skip its
     * lookups.
     */
    public final View getRowView(int position, View view) {

        Holder holder;

        if (view == null) {
            view = View.inflate(getContext(), R.layout.suggestion_row_view, null);
            FLImageView imageView = (FLImageView) view.findViewById(R.id.suggestion_row_image);
            imageView.setPlaceholder(getContext().getResources().getDrawable(R.drawable.placeholder_author));
            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            holder = new Holder();
            holder.titleView = (FLTextView) view.findViewById(R.id.suggestion_row_title);
            holder.descriptionView = (FLTextView) view.findViewById(R.id.suggestion_row_description);
            holder.imageView = (FLImageView) view.findViewById(R.id.suggestion_row_image);
            holder.followButton = (FollowButton) view.findViewById(R.id.suggestion_row_follow_button);
            ((FrameLayout.LayoutParams) holder.followButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
            // Clears the previous image before the row is rebound to another link.
            holder.imageView.reset();
        }

        FeedSectionLink link = feedSectionLinks.get(position);
        // Row clicks read the link from the tag, so after recycling they open the newly bound
        // link.
        holder.link = link;
        // A link that is neither a profile nor a topic keeps the title, description and image left
        // by any earlier binding of this view.
        if (link.isProfile()) {
            holder.titleView.setText(link.title);

            if (!JavaUtil.isEmpty(link.description)) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(link.description);
                holder.descriptionView.setMaxLines(3);
                holder.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImage(link.image);
        } else if (link.isTopic()) {
            holder.titleView.setText(link.title.toUpperCase());
            holder.imageView.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.GONE);
            // On a background image, topic styling switches to light pills, an inverted follow
            // button and a header title recolored in the no-pagebox background color.
            if (feedItem != null && feedItem.image != null) {
                int backgroundColor = getResources().getColor(R.color.suggested_smart_no_pagebox_background);
                headerTitle.setTextColor(backgroundColor);
                holder.titleView.setTextSize(13.0f);
                holder.titleView.setTextColor(backgroundColor);
                holder.titleView.setBackgroundResource(R.drawable.suggested_topics_background_white);
                holder.followButton.setInverted(true);
            } else {
                holder.titleView.setBackgroundResource(R.drawable.suggested_topics_background_black);
            }
        }

        holder.followButton.setSectionLink(link);
        holder.followButton.setFrom(UsageEvent.FollowFrom.pagebox);
        final View finalView = view;
        // Replaced on every bind, so the captured link and view match the current binding.
        holder.followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Animator collapseHeight = AnimatorInflater.loadAnimator(v.getContext(), R.animator.animator_follow_dismiss);
                collapseHeight.setTarget(finalView);
                // The 300 ms delay lets the follow state show before the row animates away.
                collapseHeight.setStartDelay(300);
                collapseHeight.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationStart(animation);
                        if (dismissCallback != null) {
                            // Sends a followed row through the same dismissal path as a swipe, so
                            // it is recycled or hidden in the same way.
                            dismissCallback.onDismiss(finalView);
                        }
                    }
                });
                collapseHeight.start();

                //Follow tap usage
                final UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section);
                usageEvent.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
                usageEvent.set(UsageEvent.CommonEventData.display_style, renderHints.type);
                usageEvent.set(UsageEvent.CommonEventData.type, usageType);
                // Reports the total link count, both shown and pending.
                usageEvent.set(UsageEvent.CommonEventData.number_items, feedSectionLinks.size());
                usageEvent.set(UsageEvent.CommonEventData.page_num, renderHints.pageIndex);
                usageEvent.set(UsageEvent.CommonEventData.target_id, link.remoteid);
                usageEvent.submit();
            }
        });

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Holder holder = (Holder) v.getTag();
                // Opens a new Section built from the tapped row's current link. Usage is logged
                // with both the host section id and this section's id as the target.
                Section section = new Section(holder.link);
                //Section tap usage
                final UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section);
                usageEvent.set(UsageEvent.CommonEventData.section_id, GenericSuggestedFollowItemView.this.section.tocSection.remoteid);
                usageEvent.set(UsageEvent.CommonEventData.display_style, renderHints.type);
                usageEvent.set(UsageEvent.CommonEventData.type, usageType);
                usageEvent.set(UsageEvent.CommonEventData.number_items, feedSectionLinks.size());
                usageEvent.set(UsageEvent.CommonEventData.page_num, renderHints.pageIndex);
                usageEvent.set(UsageEvent.CommonEventData.target_id, section.tocSection.remoteid);
                usageEvent.submit();


                FlipboardActivity context = (FlipboardActivity) v.getContext();
                if (context != null) {
                    Bundle extras = new Bundle();
                    extras.putString("source", UsageEvent.SectionNavFrom.pagebox.toString());
                    SocialHelper.openSectionFromContext(section, context, extras);
                }
            }
        });

        return view;
    }

    /**
     * Caches one row's child views and the link it currently shows.
     */
    private static class Holder {

        public FeedSectionLink link;

        public FLTextView titleView;

        public FLTextView descriptionView;

        public FLImageView imageView;

        public FollowButton followButton;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for user changes only while attached, and onDetachedFromWindow unregisters, so
        // only attached views are notified.
        FlipboardManager.instance.user.addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipboardManager.instance.user.removeObserver(this);
    }

    /**
     * Typed results are ignored; only user notifications change this view.
     */
    @Override
    public void notifySuccess(Object result) {
    }

    @Override
    public void notifyFailure(String message) {
    }

    @Override
    public void notify(Object object, Object arg1, Object arg2) {
        // Only FOLLOWING_CHANGED is handled, with arg2 expected to be the affected Section.
        User$Message message = (User$Message) arg1;
        if (message.equals(User$Message.FOLLOWING_CHANGED)) {
            // The list changes and the invalidate run on the main thread, where the row views are
            // handled.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                final Object section = arg2;

                @Override
                public void run() {
                    Section section = (Section) this.section;
                    if (section != null) {
                        boolean found = false;
                        for(int i = 0; i < feedSectionLinks.size(); i++) {
                            FeedSectionLink currentLink = feedSectionLinks.get(i);
                            // Every link with a matching remoteid gets the section's current
                            // following state.
                            if (currentLink.remoteid.equals(section.tocSection.remoteid)) {
                                currentLink.isFollowingAuthor = section.isFollowing();
                                found = true;
                            }
                        }
                        // An unknown section that is now followed is inserted at the front.
                        // initialVisibleCount is raised by one because the insert shifts every
                        // link down, so it still points at the same next pending link. Rows
                        // already bound are only invalidated, not rebound.
                        if (!found && section.isFollowing()) {
                            FeedSectionLink newLink = new FeedSectionLink(section, "user");
                            feedSectionLinks.add(0, newLink);
                            initialVisibleCount++;
                            suggestedUserList.invalidate();
                        }
                    }
                }
            });
        }
    }
}
