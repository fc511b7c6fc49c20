/*
 * Shows the social activity of one feed item (text links, magazine links, likes, shares, comments
 * and replies) as rows in a scrolling container. bind stores the section, service and item,
 * registers for commentary changes, builds the link rows and then fetches activity, hiding the
 * spinner when the fetch ends. Each commentary change posts a refresh to the main thread;
 * rebuildCommentary then removes the rows tagged 0, 1 and 2, groups the entries of the item and
 * its cross posts, and hands the groups and totals to a runnable that adds the rows on the main
 * thread. Integer view tags mark the rows: 0 for the comment group, 1 for link rows and 2 for the
 * reply group. Clicks on avatars open an author popover, and clicks on magazine thumbs open the
 * linked section.
 */
package flipboard.gui;

import flipboard.service.Flap$CommentaryObserver;
import flipboard.service.Flap$TypedResultObserver;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$FLActionBarButtonStyle;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.io.NetworkManager;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.model.UserState;
import flipboard.model.UserState$State;
import flipboard.model.UserState$MutedAuthor;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scrollable list of the comments, shares, likes, text links and magazines of a feed item.
 */
public class CommentaryList extends ScrollView implements View.OnClickListener, HasCommentaryItem$CommentaryChangedObserver {
    /**
     * Set by bind. rebuildCommentary reads its hideLikesInSocialCard flag to decide whether named
     * likes get a group at all.
     */
    ConfigService service;

    /**
     * Set by bind. rebuildCommentary, loadTextLinks and addComment read it without a null check,
     * so bind must run before any of them.
     */
    FeedItem item;

    /**
     * Set to true by bind and onAttachedToWindow, and to false on detach. The fetch callbacks in
     * bind only touch the spinner while it is true.
     */
    boolean attached;

    /**
     * Its tocSection.remoteid is sent as originSectionIdentifier when links are opened, and is
     * passed to canShowSection in the author popover.
     */
    Section section;

    /**
     * Activity used for dispatching click on the action bar. It's equivalent to "host"
     */
    FlipboardActivity activity;

    /**
     * Chosen once, at class load, from the tvMode flag. Every group row (comments, replies, text
     * links, magazines) is inflated from this layout.
     */
    private static int rowLayout = FlipboardApplication.instance.tvMode ? R.layout.commentary_row_tv : R.layout.commentary_row;
    /**
     * Loaded lazily on the first addComment from the user's state and kept after that. It stays
     * null while the state has no muted author list, so the lookup runs again for the next
     * comment.
     */
    private List<UserState$MutedAuthor> mutedAuthors;

    /**
     * Creates the thumbnail view of a magazine link.
     */
    static View createMagazineThumb(CommentaryList list, FeedSectionLink link) {
        MagazineThumbView thumbView = (MagazineThumbView) LayoutInflater.from(list.getContext()).inflate(R.layout.commentary_magazine_thumb, null);
        FLImageView imageView = (FLImageView) thumbView.findViewById(R.id.magazine_thumb_image);
        FLTextIntf titleView = (FLTextIntf) thumbView.findViewById(R.id.title);
        Resources resources = list.getContext().getResources();
        int width = resources.getDimensionPixelSize(R.dimen.commentary_magazine_thumb_width);
        int height = resources.getDimensionPixelSize(R.dimen.commentary_magazine_thumb_height);
        // A view inflated with a null parent normally has no layout params, so new RelativeLayout
        // params of the thumb size are created; existing params are resized instead.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        thumbView.setLayoutParams(layoutParams);
        // Only a right margin is set, which spaces the thumbs apart in the gallery. The margins go
        // onto the same params object that was just applied.
        layoutParams.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.flip_item_commentary_image_spacing), 0);
        if (link.image != null && link.image.smallURL != null) {
            imageView.setImage(link.image.smallURL);
        }
        if (link.title != null) {
            titleView.setText(link.title);
        }
        if (link.username != null) {
            thumbView.setAuthor(link.username);
        }
        // The link is kept as the tag because onClick casts the tag of a MagazineThumbView back to
        // FeedSectionLink to open its section.
        thumbView.setTag(link);
        thumbView.setOnClickListener(list);
        return thumbView;
    }

    /**
     * Rebuilds the rows of the list from the commentary of the item and its cross posts.
     */
    static void rebuildCommentary(CommentaryList list) {
        // findViewWithTag returns one match at a time, so each loop keeps removing until no row
        // with that tag is left. Tag 0 is the comment group, 1 the text-link and magazine rows, 2
        // the reply group.
        ViewGroup container = (ViewGroup) list.findViewById(R.id.commentary_container);
        while (true) {
            View row = container.findViewWithTag(0);
            if (row == null) {
                break;
            }
            container.removeView(row);
        }
        ViewGroup commentaryContainer = (ViewGroup) list.findViewById(R.id.commentary_container);
        while (true) {
            View row = commentaryContainer.findViewWithTag(1);
            if (row == null) {
                break;
            }
            commentaryContainer.removeView(row);
        }
        while (true) {
            View row = commentaryContainer.findViewWithTag(2);
            if (row == null) {
                break;
            }
            commentaryContainer.removeView(row);
        }
        // The link rows were removed with tag 1 above, so they are rebuilt before the grouped
        // commentary is added again.
        list.loadMagazineLinks();
        list.loadTextLinks();
        // The item comes first, followed by its cross posts. Counts, comments and reply chains are
        // summed over all of them.
        List<FeedItem> items = new ArrayList<>();
        items.add(list.item);
        if (list.item.crossPosts != null) {
            items.addAll(list.item.crossPosts);
        }
        // The user's accounts are checked so that googlereader likes made by one of the user's own
        // accounts are left out.
        User user = FlipboardManager.instance.user;
        // Group title -> entries of that group
        Map<String, List<CommentaryList$NonComment>> groups = new HashMap<>();
        // Commentary type -> group titles
        Map<String, List<String>> groupsByType = new HashMap<>();
        List<Commentary> comments = new ArrayList<>();
        List<FeedItem> replyChain = new ArrayList<>();
        // Group title -> number of entries
        Map<String, Integer> counts = new HashMap<>();
        // Summed over every item, e.g. 3 comments on the item and 2 on a cross post give 5.
        int commentCount = 0;
        for (FeedItem feedItem : items) {
            CommentaryResult.Item commentary = feedItem.commentary;
            if (commentary != null) {
                // Both start at the reported totals and are decremented for each entry shown by
                // name. What remains counts only the unnamed likes or shares, which are added to
                // counts after the loop.
                int shareCount = commentary.shareCount;
                int likeCount = commentary.likeCount;
                commentCount = commentary.commentCount + commentCount;
                if (commentary.inReplyToChain != null) {
                    replyChain.addAll(commentary.inReplyToChain);
                }
                // The config of the first entry of this item. It titles the unnamed remainder and
                // falls back to the item's own service when there are no entries.
                ConfigService firstService = null;
                for (Commentary entry : commentary.commentary) {
                    ConfigService entryService = FlipboardManager.instance.getConfigService(entry.service);
                    if (firstService == null) {
                        firstService = entryService;
                    }
                    // Comments are collected separately and never enter the named groups or the
                    // counts.
                    if (entry.type.equals("comment")) {
                        comments.add(entry);
                        continue;
                    }
                    // The account key is built as service + ":" + userid. A skipped like is not
                    // decremented from likeCount, so it still counts in the unnamed remainder.
                    if (entry.type.equals("like") && entry.service.equals("googlereader")) {
                        if (user.accounts.get(entry.service + ":" + entry.userid) != null) {
                            continue;
                        }
                    }
                    String groupTitle = null;
                    // A null title drops the entry without decrementing. That happens when likes
                    // are hidden and for any type other than like, share and sharedwith.
                    if (entry.type.equals("like")) {
                        groupTitle = list.service.hideLikesInSocialCard ? null : SocialFormatter.getLikedLabel(list.getContext(), entryService);
                    } else if (entry.type.equals("share")) {
                        groupTitle = entryService.pluralShareItemString();
                    } else if (entry.type.equals("sharedwith")) {
                        groupTitle = list.getResources().getString(R.string.shared_with);
                    }
                    if (groupTitle != null) {
                        // Groups are keyed by title, so entries from different services that share
                        // a label merge into one group. groupsByType lists each type's titles in
                        // the order they were first seen.
                        if (!groups.containsKey(groupTitle)) {
                            groups.put(groupTitle, new ArrayList<CommentaryList$NonComment>());
                            counts.put(groupTitle, 0);
                            String type = entry.type;
                            List<String> titles = groupsByType.get(type);
                            if (titles == null) {
                                titles = new ArrayList<>();
                                groupsByType.put(type, titles);
                            }
                            titles.add(groupTitle);
                        }
                        groups.get(groupTitle).add(new CommentaryList$NonComment(entry));
                        counts.put(groupTitle, counts.get(groupTitle) + 1);
                        // Only like and share entries lower their totals; a sharedwith entry is
                        // grouped but leaves shareCount unchanged.
                        if (entry.type.equals("like")) {
                            likeCount--;
                        } else {
                            shareCount = entry.type.equals("share") ? shareCount - 1 : shareCount;
                        }
                    }
                }
                if (firstService == null) {
                    firstService = FlipboardManager.instance.getConfigService(feedItem.service);
                }
                // Example: shareCount 5 with 2 named share entries leaves 3, which is added to the
                // count under the same title. If no named entry had that title, counts gets a key
                // that groups lacks.
                if (shareCount > 0) {
                    String title = firstService.pluralShareItemString();
                    if (!counts.containsKey(title)) {
                        counts.put(title, shareCount);
                    } else {
                        counts.put(title, counts.get(title) + shareCount);
                    }
                }
                // Here the hideLikesInSocialCard flag of firstService decides, while named likes
                // above use the flag of the bound service.
                if (likeCount > 0 && !firstService.hideLikesInSocialCard) {
                    String title = SocialFormatter.getLikedLabel(list.getContext(), firstService);
                    if (!counts.containsKey(title)) {
                        counts.put(title, likeCount);
                    } else {
                        counts.put(title, counts.get(title) + likeCount);
                    }
                }
            }
        }
        // Reply chains and comments are sorted by date with comparators built on this list. All
        // grouped data and totals then go to a runnable posted through runOnMainThread, which adds
        // the rows.
        Collections.sort(replyChain, new CommentaryListReplyDateComparator(list));
        Collections.sort(comments, new CommentaryListCommentDateComparator(list));
        FlipboardManager.instance.runOnMainThread(new CommentaryListRowsAdder(list, groupsByType, groups, counts, comments, commentCount, replyChain));
    }

    /**
     * The removal request is sent with the comment id. Its result goes to an observer that holds
     * both the list and the comment.
     */
    static void removeComment(CommentaryList list, CommentaryList$Comment comment) {
        FlipboardManager.instance.removeReply(list.item, comment.id, new CommentaryListRemoveCommentObserver(list, comment));
    }

    /**
     * The flag request runs asynchronously, and the author is muted right away without waiting for
     * its result.
     */
    static void flagCommentAndMuteAuthor(final CommentaryList list, CommentaryList$Comment comment, String reason) {
        FlipboardManager manager = FlipboardManager.instance;
        User user = manager.user;
        manager.getFlap().flagItem(user, list.section, list.item, comment.commentary, reason, new Flap$TypedResultObserver() {
            @Override
            public void notifySuccess(Object result) {
                Log log = Log.mainLog;
                Object[] logArgs = {list.item.id};
            }

            @Override
            public void notifyFailure(String errorMessage) {
                // A failed flag is only logged with the item id; the author is muted anyway.
                Log.mainLog.warn("failed to flag %s ", new Object[]{list.item.id});
            }
        });
        // Hide further comments of the flagged author
        UserState$MutedAuthor author = new UserState$MutedAuthor();
        // The muted entry takes the comment's username, its title as display name, and its
        // service. addComment matches muted authors by username alone.
        author.authorUsername = comment.username;
        author.authorDisplayName = comment.title;
        author.serviceName = comment.service;
        user.addMutedAuthors(Collections.singletonList(author), null);
    }

    /**
     * Static access to the private addNonComments.
     */
    static void addNonCommentGroup(CommentaryList list, String groupName, List<CommentaryList$NonComment> comments, int count) {
        list.addNonComments(groupName, comments, count);
    }

    /**
     * Each reply goes into the group row tagged 2, titled with the replies string, in list order.
     */
    static void addReplies(CommentaryList list, List<FeedItem> replies) {
        for (FeedItem reply : replies) {
            list.addComment(new CommentaryList$Comment(reply), 2, R.string.replies);
        }
    }

    /**
     * Nothing is added when count is 0, even if the list has entries. Each entry's type is checked
     * again, so only comments reach group 0.
     */
    static void addComments(CommentaryList list, List<Commentary> commentaries, int count) {
        if (count > 0) {
            for (Commentary commentary : commentaries) {
                if ("comment".equals(commentary.type)) {
                    list.addComment(new CommentaryList$Comment(commentary), 0, R.string.comments);
                }
            }
        }
    }

    public CommentaryList(Context context) {
        super(context);
    }

    public CommentaryList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setActivity(FlipboardActivity activity) {
        this.activity = activity;
    }

    private String getString2(int resourceID) {
        return getResources().getString(resourceID);
    }

    /**
     * Fields are set before the link loaders run because both of them read item.
     */
    public final void bind(Section section, ConfigService service, FeedItem item) {
        Log log = SocialBarTablet.log;
        Object[] logArgs = {service.id};
        this.service = service;
        this.item = item;
        this.section = section;
        // Set to true right away, so the fetch callbacks can hide the spinner even before
        // onAttachedToWindow.
        attached = true;
        this.item.addObserver(this);

        // Load the link list
        loadTextLinks();

        loadMagazineLinks();

        // Populate the commentary list
        final View view = findViewById(R.id.commentary_loading_progress_bar);
        // When offline, an error toast is shown, the spinner is hidden, and no refresh or fetch
        // happens.
        boolean online = NetworkManager.sharedInstance.isUsable();
        if (!online) {
            FLToast.showError(activity, getString2(R.string.no_internet));
            view.setVisibility(GONE);
        } else {
            // The refresh is posted before the fetch starts, so existing commentary is drawn while
            // the request is pending.
            FlipboardManager.instance.runOnMainThread(new CommentaryListRefreshOnBind(this));
            // Gather the commentary
            ArrayList<FeedItem> items = new ArrayList<FeedItem>();
            items.add(item);
            // Both callbacks ignore the result and the error text. Each only hides the spinner on
            // the main thread while attached.
            FlipboardManager.instance.fetchItemActivityDefault(items, new Flap$CommentaryObserver() {
                @Override
                public void notifySuccess(CommentaryResult object) {
                    if (attached) {
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(GONE);
                            }
                        });
                    }
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    if (attached) {
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(GONE);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem item) {
        // Each change posts a refresh runnable to the main thread instead of touching views
        // directly.
        FlipboardManager.instance.runOnMainThread(new CommentaryListRefreshOnChange(this));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag keeps late fetch callbacks from touching the spinner after detach.
        attached = false;
        if (item != null) {
            item.getPrimaryItem().removeObserver(this);
        }
    }

    /**
     * Adds a comment to its group row, with an action bar menu for flipping and deleting it.
     * Comments of muted authors are skipped.
     *
     * @param comment       - Comment object.
     * @param commentaryRes tag of the group row the comment is added to.
     * @param groupTitleRes title string resource of the group row.
     */
    private void addComment(final CommentaryList$Comment comment, int commentaryRes, int groupTitleRes) {

        // Read once from the user's state, and only when every step of the chain down to
        // mutedAuthors is non-null.
        if (mutedAuthors == null) {
            UserState$State state = FlipboardManager.instance.user.copyUserState().state;
            if (state != null) {
                if (state.data != null) {
                    if (state.data.mutedAuthors != null) {
                        mutedAuthors = state.data.mutedAuthors;
                    }
                }
            }
        }
        // A comment without a username is never hidden. Matching ignores the service, so a muted
        // username hides that name's comments from every service.
        if (mutedAuthors != null && comment.username != null) {
            boolean muted = false;
            for (UserState$MutedAuthor author : mutedAuthors) {
                if (comment.username.equals(author.authorUsername)) {
                    muted = true;
                }
            }
            if (muted) return;
        }

        // The title becomes the primary text and the image URL becomes the avatar; a null image
        // URL falls back to the default user icon.
        String profileUrl = comment.title != null ? comment.title : null;
        String profileImageUrl = comment.imageUrl != null ? comment.imageUrl : null;
        String commentaryBody = comment.text != null ? comment.text : null;
        long createdAt = comment.dateMillis;
        ViewGroup list = (ViewGroup) findViewById(R.id.commentary_container);

        // The first comment of a kind creates its group row and later ones reuse it. Three
        // comments give one group holding three comment views.
        View group = list.findViewWithTag(commentaryRes);
        if (group == null) {
            // Create group
            group = View.inflate(getContext(), rowLayout, null);
            group.setTag(commentaryRes);

            // Set the title text.
            FLTextIntf title = (FLTextIntf) group.findViewById(R.id.commentary_item_group_title);
            title.setText(getResources().getString(groupTitleRes));

            // Hide the text item
            group.findViewById(R.id.commentary_item_group_text).setVisibility(GONE);
            list.addView(group);
        }

        // Create comment view
        View commentView = View.inflate(getContext(), R.layout.commentary_list_group_comment_item, null);

        FLImageView commentaryPrimaryIcon = (FLImageView) commentView.findViewById(R.id.commentary_item_comment_primary_icon);
        if (profileImageUrl != null) {
            commentaryPrimaryIcon.setImage(profileImageUrl);
        } else {
            commentaryPrimaryIcon.setBitmap(R.drawable.user_icon_default);
        }
        // Set the tag to the comment so the user can present a popup if he wants
        commentaryPrimaryIcon.setTag(comment);
        commentaryPrimaryIcon.setOnClickListener(this);

        FLTextIntf commentaryPrimary = (FLTextIntf) commentView.findViewById(R.id.commentary_item_comment_primary);
        commentaryPrimary.setText(profileUrl);

        // Link the hyper links!
        String strippedCollapsedCommentaryBody = JavaUtil.truncateWithEllipsis(commentaryBody != null ? commentaryBody : "", 1500);

        TextView textView = (TextView) commentView.findViewById(R.id.commentary_item_comment_secondary);

        // Passed to setLinkedText as the extras for section links opened from the comment text.
        Bundle extras = new Bundle();
        extras.putString("source", "sectionLink");
        extras.putString("originSectionIdentifier", section.tocSection.remoteid);
        extras.putString("linkType", "magazine");

        SocialHelper.setLinkedText(textView, strippedCollapsedCommentaryBody, comment.sectionLinks, extras);

        CharSequence when = JavaUtil.formatTimeAgo(getContext(), createdAt);
        FLTextIntf commentarySecondary = (FLTextIntf) commentView.findViewById(R.id.commentary_item_comment_tertiary);
        commentarySecondary.setText(when);

        // Hide the gallery
        final ViewGroup cont = (ViewGroup) group.findViewById(R.id.commentary_item_group_comments);
        group.findViewById(R.id.commentary_item_group_gallery).setVisibility(GONE);

        // Add comment to container and set its tag
        commentView.setTag(comment.id);
        cont.addView(commentView);

        // ActionBar
        commentView.setLongClickable(true);

        final FLActionBarMenu actionBarMenu = new FLActionBarMenu(getContext());
        final FLActionBar actionBar = (FLActionBar) commentView.findViewById(R.id.commentary_item_action_bar);
        actionBar.addHomeButton(false, false);
        actionBar.setOverflowButtonStyle(FLActionBar$FLActionBarButtonStyle.SMALL_GRAY);
        int padding = getResources().getDimensionPixelSize(R.dimen.actionbar_padding);
        actionBar.setOverflowButtonPadding(padding, getResources().getDimensionPixelSize(R.dimen.actionbar_padding_large), padding, padding);
        // Set the host activity
        actionBar.setHost(activity, null);

        // This menu entry appears only for a flipboard comment (case-insensitive match) on an item
        // with an id whose author's userid is not the current user's uid.
        boolean magicId = comment.service != null && comment.service.equalsIgnoreCase("flipboard");
        boolean magicOk = magicId && item.id != null;
        final boolean canFlipOnTwitter = magicOk && !comment.commentary.userid.equals(FlipboardManager.instance.user.uid);

        if (canFlipOnTwitter) {
            actionBar.setVisibility(VISIBLE);
            // Inside these blocks, item is the menu item and hides the field of the same name.
            final FLActionBarMenuItem item = actionBarMenu.addItemForTitleRes(R.string.comment_flip_on_twitter);
            item.clickListener = new CommentaryListReportCommentClick(this, comment, cont);
            item.enabled = true;
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // Show delete
        if (comment.canDelete) {
            // Only these two branches make the action bar visible; otherwise it keeps the
            // visibility its layout gives it. Both entries sit in the overflow.
            actionBar.setVisibility(View.VISIBLE);
            FLActionBarMenuItem item = actionBarMenu.addItemForTitleRes(R.string.delete);
            item.clickListener = new CommentaryListRemoveCommentClick(this, comment);
            item.enabled = true;
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            item.getActionView().setContentDescription(getContext().getString(R.string.button_delete));
        }
        // The menu is set even when neither entry was added.
        actionBar.setMenu(actionBarMenu);
    }

    /**
     * Load and populate the magazine link list.
     */
    final void loadMagazineLinks() {
        // When isChinaBuild is set, no magazine row is built.
        if (FlipboardManager.isChinaBuild) {
            return;
        }
        FeedItem item = this.item;
        ArrayList<FeedSectionLink> magazineLinks;
        if (item == null) {
            magazineLinks = null;
        } else {
            magazineLinks = new ArrayList<FeedSectionLink>();

            // Add the item section links
            this.item = item;
            // Links come from three sources in order: the item itself, the original flip, and
            // share commentary. Each magazine link is copied with copy() and given the display
            // name of its source's author.
            if (item.sectionLinks != null) {
                for (FeedSectionLink link : item.sectionLinks) {
                    if ("magazine".equals(link.type)) {
                        FeedSectionLink copy = link.copy();
                        copy.username = item.authorDisplayName;
                        magazineLinks.add(copy);
                    }
                }
            }

            if (item.originalFlip != null && item.originalFlip.sectionLinks != null) {
                for (FeedSectionLink link : item.originalFlip.sectionLinks) {
                    if ("magazine".equals(link.type)) {
                        FeedSectionLink copy = link.copy();
                        copy.username = item.originalFlip.authorDisplayName;
                        magazineLinks.add(copy);
                    }
                }
            }

            if (item.commentary != null && item.commentary.commentary != null) {
                for (Commentary commentary : item.commentary.commentary) {
                    if ("share".equals(commentary.type) && commentary.sectionLinks != null) {
                        for (FeedSectionLink link : commentary.sectionLinks) {
                            if ("magazine".equals(link.type)) {
                                FeedSectionLink copy = link.copy();
                                copy.username = commentary.authorDisplayName;
                                magazineLinks.add(copy);
                                // The cap of 3 applies only while reading share commentary. If the
                                // first two sources give 4 links, the first share link still makes
                                // 5 and then both loops stop.
                                if (magazineLinks.size() >= 3) {
                                    break;
                                }
                            }
                        }
                    }
                    if (magazineLinks.size() >= 3) {
                        break;
                    }
                }
            }
        }
        // The row is inflated and tagged 1 here, then filled and added to the container by a
        // runnable posted to the main thread.
        if (magazineLinks.size() > 0) {
            ViewGroup list = (ViewGroup) findViewById(R.id.commentary_container);
            View group = View.inflate(getContext(), rowLayout, null);
            ViewGroup finalGroup = (ViewGroup) group.findViewById(R.id.commentary_item_group_gallery);
            group.setTag(1);
            FlipboardManager.instance.runOnMainThread(new CommentaryListMagazineLinksAdder(this, magazineLinks, finalGroup, group, list));
        }
    }

    /**
     * Load and populate the FeedItem text link list.
     */
    final void loadTextLinks() {
        // When the item has an original, that item's links are used. Only textLink entries are
        // kept, and count is the number of links found.
        FeedItem item = (this.item.original != null) ? this.item.original : this.item;
        if (item.sectionLinks != null) {
            List<CommentaryList$NonComment> comments = null;
            for (FeedSectionLink link : item.sectionLinks) {
                if (link.type != null && link.type.equals("textLink")) {
                    if (comments == null) {
                        comments = new ArrayList<CommentaryList$NonComment>();
                    }
                    comments.add(new CommentaryList$NonComment(link));
                }
            }
            if (comments != null) {
                addNonComments(getString2(R.string.links), comments, comments.size());
            }
        }
    }

    private void addNonComments(String groupName, List<CommentaryList$NonComment> comments, int count) {
        // Nothing is built when count is 0. A null group name becomes an empty title.
        if (count > 0) {

            // Create group
            groupName = groupName != null ? JavaUtil.capitalize(groupName) : "";

            ViewGroup list = (ViewGroup) findViewById(R.id.commentary_container);
            View group = View.inflate(getContext(), rowLayout, null);
            ViewGroup itemList = (ViewGroup) group.findViewById(R.id.commentary_item_group_gallery);

            Resources res = getResources();
            // One params object, a square of commentary_definition_margin with a right spacing
            // margin, is shared by every image in the gallery.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    res.getDimensionPixelSize(R.dimen.commentary_definition_margin),
                    res.getDimensionPixelSize(R.dimen.commentary_definition_margin));
            params.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.flip_item_commentary_image_spacing), 0);

            String firstComment = null, secondComment = null;
            int textCommentCount = 0;
            for (CommentaryList$NonComment comment : comments) {
                String text = comment.title != null ? comment.title : null;
                String imageUrl = comment.imageUrl != null ? comment.imageUrl : null;

                // Each entry gets one image; a null image URL shows the default user icon. The tag
                // lets onClick open a popover for that entry.
                FLImageView img = (FLImageView) View.inflate(getContext(), R.layout.commentaryimage, null);
                img.setLayoutParams(params);
                itemList.addView(img);
                if (imageUrl != null) {
                    img.setImage(imageUrl);
                } else {
                    img.setBitmap(R.drawable.user_icon_default);
                }
                // Set the tag to the comment so the user can present a popup if he wants
                img.setTag(comment);
                img.setOnClickListener(this);

                // Only the first two titles are kept for the summary, but every titled entry is
                // counted.
                if (text != null) {
                    if (textCommentCount == 0) {
                        firstComment = text;
                    } else if (textCommentCount == 1) {
                        secondComment = text;
                    }
                    textCommentCount++;
                }
            }

            // If no entry has a title, the group is never added to the container.
            if (textCommentCount > 0) {
                // Tagged 1 like the link rows, so rebuildCommentary removes these groups along
                // with them.
                group.setTag(1);
                FLTextIntf title = (FLTextIntf) group.findViewById(R.id.commentary_item_group_title);
                title.setText(groupName);
                list.addView(group);

                group.findViewById(R.id.commentary_item_group_comments).setVisibility(GONE);
                group.findViewById(R.id.commentary_item_group_gallery).setVisibility(VISIBLE);

                // Examples: count 1 with one title gives text_1; count 2 with two titles gives
                // text_2. Count 5 gives the other format with the first title and 4; count 2 with
                // one title gives other_1 with 1. Count 1 with two titles leaves text null.
                String text = null;
                if (count == 1 && textCommentCount == 1) {
                    text = Format.format(getString2(R.string.comment_links_text_1), firstComment);
                } else if (count == 2 && textCommentCount == 2) {
                    text = Format.format(getString2(R.string.comment_links_text_2), firstComment, secondComment);
                } else if (count >= 2) {
                    count--;
                    if (count == 1) {
                        text = Format.format(getString2(R.string.comment_links_text_other_1), firstComment, count);
                    } else {
                        text = Format.format(getString2(R.string.comment_links_text_other), firstComment, count);
                    }
                }

                FLTextIntf tv = (FLTextIntf) group.findViewById(R.id.commentary_item_group_text);
                tv.setText(text);
            }
        }
    }


    // View.OnClickListener implementation

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a touch scroll is in progress or when magazines are disabled.
        if (FlipboardManager.instance.isTouchScrolling() || FlipboardManager.isMagazineDisabled()) {
            return;
        }

        if (v instanceof FLImageView && v.getTag() instanceof CommentaryList$AuthorDetails) {
            CommentaryList$AuthorDetails author = (CommentaryList$AuthorDetails) v.getTag();

            // The config of the author's service supplies the icon and the username format shown
            // in the popover.
            ConfigService service = FlipboardManager.instance.getConfigService(author.service);

            //setup the parent popover
            FLPopoverWindow popover = new FLPopoverWindow(v);
            final int color = getResources().getColor(R.color.flip_item_commentarybar_bg);
            final int borderColor = getResources().getColor(R.color.cloud);
            popover.aboveColor = color;
            popover.belowColor = borderColor;
            int w = getResources().getDimensionPixelSize(R.dimen.flip_attribution_popover_arrow_width);
            int h = getResources().getDimensionPixelSize(R.dimen.flip_attribution_popover_arrow_height);
            popover.arrowWidth = w;
            popover.arrowHeight = h;
            // The arrow view is sized to the same arrow width and height set on the popover.
            ViewGroup.LayoutParams anchorLayout = popover.rootView.arrow.getLayoutParams();
            anchorLayout.width = w;
            anchorLayout.height = h;

            View contentView = popover.contentView;

            // Load profile image.
            FLImageView profileImage = (FLImageView) contentView.findViewById(R.id.user_image);
            if (author.imageUrl != null) {
                profileImage.setImage(author.imageUrl);
            } else {
                profileImage.setBitmap(R.drawable.user_icon_default);
            }

            if (service.icon32URL != null) {
                FLImageView serviceImage = (FLImageView) contentView.findViewById(R.id.user_service_icon);
                serviceImage.setImage(service.icon32URL);
            }

            // Profile name.
            if (author.title != null) {
                FLTextIntf profileName = (FLTextIntf) contentView.findViewById(R.id.user_profile_name);
                profileName.setText(author.title);
            }

            // Profile section click listener.
            View profileMovementIcon = contentView.findViewById(R.id.user_profile_link);
            // The profile link gets a listener, and the separator is shown, only when the link can
            // be shown for the current section's remoteid.
            if (author.sectionLink != null && author.sectionLink.canShowSection(section.tocSection.remoteid)) {
                contentView.findViewById(R.id.user_profile_separator).setVisibility(VISIBLE);
                profileMovementIcon.setOnClickListener(new CommentaryListAuthorProfileClick(this, profileMovementIcon, popover, author));
            }

            // User name in the format of the service
            if (author.username != null && service.displayUserNameInAvatarPopOver) {
                // One leading @ is stripped before formatting, e.g. "@name" becomes "name" and is
                // then placed into the service's pop-over format.
                String authorPath = author.username;
                if (authorPath.startsWith("@")) {
                    authorPath = authorPath.substring(1);
                }
                String link = Format.format(service.getProfilePopOverUserNameFormat(), authorPath);
                FLTextIntf username = (FLTextIntf) contentView.findViewById(R.id.user_username);
                username.setText(link);
            }

            // The follow link is hidden in every popover opened from this list.
            contentView.findViewById(R.id.user_follow_link).setVisibility(GONE);

            // Setup ActionBar
            if (author.sectionLink != null && author.sectionLink.username != null) {
                FLActionBar actionBar = (FLActionBar) contentView.findViewById(R.id.dropdown_actionbar);
                actionBar.addHomeButton(false, false);
                actionBar.removeOverflowButton();
                // Set the host before the menu
                actionBar.setHost(activity, null);
                FLActionBarMenu actionBarMenu = new FLActionBarMenu(getContext());
                FLActionBarMenuItem item = actionBarMenu.addItemFromTitleRes(0, 5, 0, R.string.reply).setIconRes(R.drawable.comment_reply);
                item.clickListener = new CommentaryListAuthorReplyClick(this, author, popover);
                item.enabled = true;
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                actionBar.setMenu(actionBarMenu);
            }

            // The UI-thread check runs and popoverShowing is set before the popover is shown.
            FlipboardManager.checkUIThread("FLPopoverWindow:show");
            FlipboardManager.instance.popoverShowing = true;

            popover.showAtLocation(popover.anchorView, Gravity.NO_GRAVITY, 0, 0);
            popover.setFocusable(true);
            Context ctx = popover.anchorView.getContext();
            // When the anchor's context is a FlipboardActivity, the popover is registered as its
            // back-pressed listener.
            if (ctx instanceof FlipboardActivity) {
                ((FlipboardActivity) ctx).registerOnBackPressedListener(popover);
            }

        } else if (v instanceof MagazineThumbView && v.getTag() != null) {
            // The tag is the FeedSectionLink set in createMagazineThumb. The user's own section
            // with that remote id is reused, otherwise a new Section is built from the link.
            FeedSectionLink feedSectionLink = (FeedSectionLink) v.getTag();
            if (feedSectionLink.remoteid != null) {
                Section linkedSection = FlipboardManager.instance.user.getSectionByRemoteId(feedSectionLink.remoteid);
                if (linkedSection == null) {
                    linkedSection = new Section(feedSectionLink);
                }
                Bundle extras = new Bundle();
                extras.putString("source", "authorPopover");
                extras.putString("originSectionIdentifier", section.tocSection.remoteid);
                SocialHelper.openSectionFromContext(linkedSection, getContext(), extras);
            }
        }
    }
}
