/*
 * Shows a drawer panel that lists content items in a draggable list, with a header, an action
 * button for signing in or out, and an empty-state message with a busy indicator. After inflation
 * the views are looked up and a drag listener is installed; each accepted move reorders the
 * adapter and the same order is copied into the user's magazines or sections. setHeader compares
 * the title with localized strings to pick extra loading: notification sections are watched and
 * split into shared-with-you and activity groups, and friend sections are fetched once. After
 * setPageKey, scrolling to the bottom requests the next page of subsections. Network and observer
 * results are applied to the adapter on the main thread, and the observers are removed on detach.
 */
package flipboard.gui;

import flipboard.service.Flap$SectionListObserver;
import flipboard.service.Flap$SectionListRequest;
import flipboard.service.Section$Message;
import flipboard.service.User$Message;


import flipboard.app.R;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.AndroidUtil;
import flipboard.util.Callback;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class ContentDrawerView extends FLRelativeLayout implements AbsListView.OnScrollListener {
    public static Log log = Log.getLogger("contentdrawer");
    public boolean hasContent = true;
    public EditableListView listView;
    public ContentDrawerListItemAdapter adapter;
    public String serviceId;
    public String title;
    public String subtitle;
    FLBusyView busyView;
    TextView emptyMessageView;
    /**
     * Key of the next subsections page; null means paging is off or a page request is in flight.
     * Declared volatile so a write made on one thread is seen by reads on another.
     */
    public volatile String pageKey;
    private FLTextIntf headerText;
    public Button actionButton;
    /**
     * Both flags are set only by the matching show method and are never cleared in this class.
     */
    public boolean signOutShown;
    public boolean signInShown;

    public ContentDrawerView(Context context) {
        super(context);
    }

    public ContentDrawerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (EditableListView) findViewById(R.id.drawer_list);
        // Falls back to the second list id; the layout must contain one of the two, or the calls
        // below fail on a null listView.
        if (listView == null)
            listView = (EditableListView) findViewById(R.id.section_drawer_list);
        // The list shows this view by itself whenever the adapter is empty.
        listView.setEmptyView(findViewById(R.id.list_root_empty));
        emptyMessageView = (FLTextView) findViewById(R.id.list_root_empty_message);
        busyView = (FLBusyView) findViewById(R.id.list_root_empty_busy);
        // The context must be a FlipboardActivity, or this cast throws.
        adapter = new ContentDrawerListItemAdapter((FlipboardActivity) getContext());
        listView.setAdapter(adapter);
        headerText = (FLTextIntf) findViewById(R.id.content_drawer_header_text);
        actionButton = (Button) findViewById(R.id.content_drawer_action_button);
        listView.setDragListener(new EditableListView.DragListener() {
            @SuppressWarnings({"SuspiciousMethodCalls"})
            @Override
            public void onDragStarted(Object item) {
                ((ContentDrawerListItem)item).setIsInvisible(true);
                listView.invalidateViews();
            }

            @Override
            public void onDragEnded(Object item) {
                ((ContentDrawerListItem)item).setIsInvisible(false);
                listView.invalidateViews();
            }

            @Override
            public void onItemMoved(int originalPosition, int newPosition) {
                // Ignores moves that change nothing and positions past the adapter's end; with 5
                // items, a move from 2 to 7 is dropped.
                if (originalPosition != newPosition && originalPosition < adapter.getCount() && newPosition < adapter.getCount()) {
                    // A row can only be dropped onto a position whose current item is editable.
                    if (adapter.getListItem(newPosition).canEdit()) {
                        ContentDrawerListItem s = adapter.getListItem(originalPosition);
                        // Remove then insert: with [A,B,C,D], moving 1 to 3 gives [A,C,D] and then
                        // [A,C,D,B].
                        adapter.removeItem(s);
                        adapter.insertItem(newPosition, s);

                        // keep the user object in the same order too
                        final User user = FlipboardManager.instance.user;
                        // Items of type 4 are mirrored into user.magazines; every other type is
                        // moved through moveSection.
                        if (s.getItemType() == 4) {
                            // If the magazines are not loaded yet they are loaded instead, and the
                            // user's list is not reordered for this move.
                            if (user.magazines == null || user.magazines.size() == 0) {
                                user.loadMagazines();
                            } else {
                                // Runs before the list is reordered, so both indices refer to the
                                // old order; the neighbour passed is the magazine at newPosition -
                                // 1, or null when newPosition is 0 or 1.
                                ShareHelper.saveShareTarget(user.magazines.get(originalPosition).magazineTarget,
                                        (newPosition > 1) ? user.magazines.get(newPosition - 1).magazineTarget : null);
                                Magazine magazine = user.magazines.remove(originalPosition);
                                user.magazines.add(newPosition, magazine);
                            }
                        } else {
                            user.moveSection(originalPosition, newPosition, true);
                        }
                    }
                }
            }

        });
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Set only when the header is the notifications title and the user has such a section; cleared
     * on detach together with its observer.
     */
    Section notificationsSection;
    Observer<Section, Section$Message, Object> sectionObserver;
    private Observer<User, User$Message, Object> userObserver;

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
        // The scroll listener is installed only when both values are known, so setServiceId must
        // be called before this for paging to work.
        if (serviceId != null && pageKey != null) {
            listView.setOnScrollListener(this);
        }
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public final void setHeader(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        if (headerText != null) {
            headerText.setText(title);
        }
        // The null check stops repeated setHeader calls from registering a second pair of
        // observers.
        if (getResources().getString(R.string.notifications).equals(title) && notificationsSection == null) {
            final User user = FlipboardManager.instance.user;
            notificationsSection = user.getNotificationsSection();
            if (notificationsSection != null) {
                sectionObserver =  new Observer<Section, Section$Message, Object>() {
                    @Override
                    public void notify(Section object, Section$Message message, Object arg) {
                        Section section = object;
                        List<FeedItem> items = section.getItems();
                        // END_UPDATE, EXCEPTION and RELOGIN close an update; if the feed has then
                        // reached its end, the observer removes itself and clears the field.
                        boolean markdRead = (message == Section$Message.END_UPDATE || message == Section$Message.EXCEPTION || message == Section$Message.RELOGIN);
                        if (markdRead) {
                            if (section.isEndOfFeed()) {
                                section.removeObserver(this);
                                sectionObserver = null;
                            }
                        }
                        // Every message rebuilds the list, including those in the middle of an
                        // update; the items are then marked read when there are any.
                        setContentDrawerNotificationsItems(items);
                        if (items != null && !items.isEmpty())
                            FlipboardManager.markItemsRead(section, items);
                    }
                };
                notificationsSection.addObserver(sectionObserver);
                // Starts the update whose messages drive the observer above.
                notificationsSection.fetchUpdate(true, (Callback) null, (Bundle) null);

                // When muted authors change, the list is rebuilt from the section's current items
                // so that newly muted items are filtered out by populateListItems.
                userObserver = new Observer<User, User$Message, Object>() {
                    @Override
                    public void notify(User object, User$Message message, Object arg2) {
                        switch (message) {
                            case MUTED_AUTHORS_CHANGED:
                                if (notificationsSection != null) {
                                    setContentDrawerNotificationsItems(notificationsSection.items);
                                }
                                break;
                        }

                    }
                };
                user.addObserver(userObserver);
            }
        }
        // For the friends title, fetches the friends list and keeps only SectionListItem results,
        // each turned into a ConfigSection.
        if (getResources().getString(R.string.content_drawer_section_header_flipboard_friends).equals(title)) {
            Flap flap = FlipboardManager.instance.getFlap();
            final User user = FlipboardManager.instance.user;
            final Flap$SectionListRequest request = new Flap$SectionListRequest(flap, user);
            request.fetchFriends(new Flap$SectionListObserver() {
                @Override
                public void notifySuccess(SectionListResult object) {
                    final SectionListResult result = object;
                    // The result is applied on the main thread, because the adapter is touched
                    // there.
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        public void run() {
                            List<ContentDrawerListItem> items = result.getItems();
                            List<ContentDrawerListItem> newItems = new ArrayList<ContentDrawerListItem>();
                            for (ContentDrawerListItem item : items) {
                                if (item instanceof SectionListItem) {
                                    ConfigSection section = new ConfigSection();
                                    section.fillWithSectionListItem((SectionListItem) item);
                                    newItems.add(section);
                                }
                            }
                            // An empty result, or one holding no SectionListItem, shows the empty
                            // message; otherwise the items are grouped by groupBricks first.
                            if (newItems.isEmpty())
                                showEmptyMessage();
                            else
                                adapter.setItems(ContentDrawerHandler.groupBricks(newItems));
                        }
                    });
                }

                @Override
                public void notifyFailure(String message) {
                    // showEmptyMessage posts its work to the main thread, so it can be called
                    // directly from this callback.
                    showEmptyMessage();
                }
            });
        }
    }

    public void setItems(List<ContentDrawerListItem> items) {
        adapter.setItems(items);
    }

    /**
     * Only changes the button's text and visibility; no click listener is set here.
     */
    public final void showSignInButton() {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.content_drawer_sign_in);
        signInShown = true;
    }

    public final void showSignOutButton() {
        signOutShown = true;
        actionButton.setVisibility(View.VISIBLE);
        // serviceId must be set before this call. Sign-in is offered in place of sign-out only for
        // "googlereader" when the GoogleReaderDisabled setting is on.
        final boolean showSignIn = serviceId.equals("googlereader") && FlipboardManager.instance.getSettings().GoogleReaderDisabled;
        if (showSignIn) {
            actionButton.setText(getContext().getString(R.string.sign_in_title));
        } else {
            actionButton.setText(getContext().getString(R.string.sign_out_title));
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            // The choice is copied into the listener when it is created; clicks use this copy, not
            // a later value.
            final boolean signIn = showSignIn;
            @Override
            public void onClick(View v) {
                extracted();
            }

            public void extracted() {
                // Clicks made while the screen is touch scrolling are ignored.
                if (!FlipboardManager.instance.isTouchScrolling()) {
                    String serviceTitle = FlipboardManager.instance.getConfigService(serviceId).getName();

                    // Requires the context to be a ContentDrawerActivity.
                    final ContentDrawerActivity context = (ContentDrawerActivity) getContext();
                    FLAlertDialogFragment dialogFragmentSignOut = new FLAlertDialogFragment();

                    dialogFragmentSignOut.setNegativeTextResId(R.string.cancel);
                    if (signIn) {
                        dialogFragmentSignOut.title = context.getString(R.string.login_to_account);
                        dialogFragmentSignOut.message = context.getString(R.string.login_to_account_message);
                        dialogFragmentSignOut.setPositiveTextResId(R.string.sign_in_title);
                        dialogFragmentSignOut.listener = new FLDialogAdapter() {
                            @Override
                            public void onPositive(DialogFragment fragment) {
                                fragment.dismiss();

                                context.handleServiceLogin(serviceId);
                            }
                        };
                    } else {
                        dialogFragmentSignOut.title = Format.format(context.getString(R.string.sign_out_of_account), serviceTitle);
                        dialogFragmentSignOut.setPositiveTextResId(R.string.sign_out_title);
                        // Signing out of the "flipboard" service logs out of the app and restarts
                        // it; any other service only logs out that account.
                        if (serviceId != null && serviceId.equals("flipboard")) {
                            dialogFragmentSignOut.setTitle(R.string.flipboard_sign_out_message_title);
                            dialogFragmentSignOut.listener = new FLDialogAdapter() {
                                @Override
                                public void onPositive(DialogFragment fragment) {
                                    fragment.dismiss();
                                    context.prepareTransition();
                                    FlipboardManager.instance.logoutAndRestart((FlipboardActivity) getContext());
                                }
                            };
                        } else {
                            dialogFragmentSignOut.message = Format.format(context.getString(R.string.sign_out_of_account_message), serviceTitle);
                            dialogFragmentSignOut.listener = new FLDialogAdapter() {
                                @Override
                                public void onPositive(DialogFragment fragment) {
                                    fragment.dismiss();
                                    context.logoutAccount(serviceId);
                                }
                            };
                        }
                    }
                    // The same tag is used for the sign-in and the sign-out dialogs.
                    dialogFragmentSignOut.show(context.getSupportFragmentManager(), "sign_out");
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters both observers so the section and the user stop calling into this view. If
        // the section observer already removed itself at end of feed, notificationsSection is left
        // set.
        if (notificationsSection != null && sectionObserver != null) {
            notificationsSection.removeObserver(sectionObserver);
            notificationsSection = null;
            sectionObserver = null;
        }
        if (userObserver != null) {
            FlipboardManager.instance.user.removeObserver(userObserver);
            userObserver = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When scrolling to the bottom of the list, load the next page and add it to the end of the list
        if (serviceId != null && pageKey != null) {
            boolean scrolledToBottom = false;
            if (totalItemCount > 0) {
                // Counts as the bottom once the last visible row reaches the total: first 10 +
                // visible 5 >= total 15. An empty list, with total 0, never triggers a load.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    scrolledToBottom = true;
                }
            }
            if (scrolledToBottom) {
                final String pageKey = this.pageKey;
                // Clearing the key before the request makes later scroll events fail the guard
                // above, so the same page is not requested twice while this one is in flight.
                this.pageKey = null;
                // The adapter is captured so that the callbacks update the adapter that made the
                // request.
                final ContentDrawerListItemAdapter adapter = this.adapter;
                adapter.showLoadingItem();

                FlipboardManager.instance.getFlap().requestSubsections(FlipboardManager.instance.user, FlipboardManager.instance.getConfigService(serviceId), pageKey, new Flap$SectionListObserver() {
                    @Override
                    public void notifySuccess(SectionListResult object) {
                        final SectionListResult result = object;
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            public void run() {
                                if (result.getItems() != null) {
                                    for (ContentDrawerListItem item : result.getItems()) {
                                        adapter.addItem(item);
                                    }
                                }
                                adapter.hideLoadingItem();
                                // The result's key becomes the next page key; a null key stops
                                // further paging.
                                ContentDrawerView.this.pageKey = result.pageKey;
                            }
                        });
                    }

                    @Override
                    public void notifyFailure(String message) {
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            public void run() {
                                adapter.hideLoadingItem();
                                // On failure the old key is restored, so scrolling to the bottom
                                // again retries the same page.
                                ContentDrawerView.this.pageKey = pageKey;
                            }
                        });
                    }
                });

            }
        }
    }

    public final void showEmptyMessage() {
        Resources res = getResources();
        // The two booleans are passed to getString as format arguments.
        setEmptyMessage(res.getString(R.string.no_content_available, true, false));
    }

    public final void setEmptyMessage(final String message) {
        // The work is posted to the main thread, so this can be called from any thread. The
        // message view is shown and the busy view hidden, since showBusy is always false.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            private final boolean showBusy = false;

            @Override
            public void run() {
                if (emptyMessageView != null) {
                    emptyMessageView.setText(message);
                    AndroidUtil.setVisibilityIfChanged(emptyMessageView, View.VISIBLE);
                }
                if (busyView != null) {
                    busyView.setVisibility(showBusy ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Always reports the event as handled, so touches that reach this view are not passed on
        // to its parent.
        return true;
    }

    final void setContentDrawerNotificationsItems(final List<FeedItem> items) {
        final ContentDrawerListItemAdapter adapter = this.adapter;
        // Does nothing once the section has been dropped on detach. After the list is rebuilt, the
        // empty-state text is set when the feed has no more items.
        if (notificationsSection != null) {
            ContentDrawerView.populateListItems(getResources(), notificationsSection, adapter, items);
            if (notificationsSection == null || notificationsSection.isEndOfFeed()) {
                // this section has reached its end
                showEmptyMessage();
            }
        }
    }

    /**
     * Builds two groups: a top group of "sharedwith" items followed by a shared-with-you link, and
     * a bottom group of every other type plus a loading row. Muted items are left out. When
     * peer-to-peer sharing is disabled, both headers and the whole top group are dropped.
     */
    public static void populateListItems(Resources res, final Section section, final ContentDrawerListItemAdapter adapter, List<FeedItem> items) {
        final List<ContentDrawerListItem> listTop = new ArrayList<ContentDrawerListItem>();
        final List<ContentDrawerListItem> listBottom = new ArrayList<ContentDrawerListItem>();
        if (!FlipboardManager.instance.getSettings().DisablePeerToPeerSharing) {
            listTop.add(new ContentDrawerListItemHeader(res.getString(R.string.notifications_shared_with_you_section), null));
            listBottom.add(new ContentDrawerListItemHeader(res.getString(R.string.notifications_activity), null));
        }
        final User user = FlipboardManager.instance.user;
        if (items != null) {
            for (FeedItem item : items) {
                // Muted items are checked against the remote id of the section's tocSection.
                if (!user.isItemMuted(item, section.tocSection.remoteid)) {
                    final String type = item.notificationType;
                    // Every item's notificationType must be non-null here.
                    if (type.equals("sharedwith")) {
                        listTop.add(item);
                    } else {
                        listBottom.add(item);
                    }
                }
            }
        }
        // add the link to the shared with you page
        final ConfigSection sharedWithYouSection = new ConfigSection();
        sharedWithYouSection.icon = "content_guide_shared_with_you";
        sharedWithYouSection.remoteid = "auth/flipboard/curator/magazine/sharedwithyou";
        sharedWithYouSection.setName(res.getString(R.string.notifications_shared_with_you));
        // If the user has no section with the shared-with-you remote id, an invisible pending
        // section with that id is added.
        if (FlipboardManager.instance.user.getSectionByRemoteId("auth/flipboard/curator/magazine/sharedwithyou") == null) {
            Section sharedSection = new Section("auth/flipboard/curator/magazine/sharedwithyou", "", null, null, false);
            sharedSection.visible = false;
            FlipboardManager.instance.user.addPendingSection(sharedSection);
        }
        listTop.add(sharedWithYouSection);

        // A loading row is added only while the section can fetch more.
        if (!section.isEndOfFeed()) {
            ContentDrawerListItemBase loadingItem = new ContentDrawerListItemBase() {
                @Override
                public final int getItemType() {
                    // showing the loading item triggers fetching the next items
                    if (!section.isEndOfFeed()) section.fetchMore(true, (String) null, (Bundle) null);
                    // Each call made while more can be fetched calls fetchMore, so when the
                    // adapter asks this row for its type, the next items load; 12 is the type
                    // reported.
                    return 12;
                }
            };
            listBottom.add(loadingItem);
        }

        final List<ContentDrawerListItem> fillItems = new ArrayList<ContentDrawerListItem>(listTop.size() + listBottom.size());
        // With sharing disabled, the top group, including the shared-with-you link, is left out.
        if (!FlipboardManager.instance.getSettings().DisablePeerToPeerSharing) {
            fillItems.addAll(listTop); // only do it if the feature is enabled
        }
        fillItems.addAll(listBottom);

        // The adapter is replaced on the main thread, because callers may be on an observer's
        // thread.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(fillItems);
            }
        });
    }
}
