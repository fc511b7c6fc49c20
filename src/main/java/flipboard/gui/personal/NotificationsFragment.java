/*
 * Shows the user's notifications section as a pull-to-refresh list split into a "shared with you"
 * group and a notifications group, or a sign-in prompt for users without a Flipboard account. The
 * content sits inside a FrameLayout so an account-creation observer can swap it later.
 * refreshSection registers the fragment as an observer of the section and starts a fetch. notify
 * then marks the items read, rebuilds the rows through populateItems and stops the spinner,
 * unregistering only once the feed reports end of feed. onDestroy removes whichever observers are
 * still registered.
 */
package flipboard.gui.personal;

import flipboard.service.Section$Message;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.LoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.Callback;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.service.User$Message;

public class NotificationsFragment extends FlipboardFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, Observer {

    /**
     * Bound by the view injector, and only in the signed-in layout; in the sign-in prompt layout
     * these three fields stay null.
     */
    ListView listView;
    FLTextView emptyStateText;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created only when a notifications section exists; populateItems posts setItems on it, so it
     * must be set before any fill runs.
     */
    ContentDrawerListItemAdapter adapter;
    /**
     * Stable root returned to the framework; its single child is the current content view,
     * replaced after account creation.
     */
    FrameLayout container;
    private Section notificationsSection;

    /**
     * True while this fragment is registered on the notifications section, so onDestroy knows
     * whether it still has to unregister.
     */
    private boolean awaitingSectionUpdate = false;
    private SectionsAndAccountObserver sectionsAndAccountObserver = new SectionsAndAccountObserver();

    @Override
    public void notify(Object o, final Object arg1, Object arg2) {
        final Section section = (Section) o;
        Section$Message message = (Section$Message) arg1;

        boolean finishedUpdating = message == Section$Message.END_UPDATE
                || message == Section$Message.EXCEPTION || message == Section$Message.RELOGIN;
        // Unregisters only when an update has finished (end, exception or relogin) and no pages
        // remain; otherwise results from later fetchMore calls by the load-more row must still
        // reach this observer.
        if (finishedUpdating && section.isEndOfFeed()) {
            section.removeObserver(this);
            awaitingSectionUpdate = false;
        }

        if (message == Section$Message.END_UPDATE) {

            // Mark all notifications as read
            List<FeedItem> items = section.getItems();
            if (items != null && !items.isEmpty()) {
                FlipboardManager.instance.markItemsRead(section, items);
            }

            String latestSeenID = null;
            if (items != null && !items.isEmpty()) {
                latestSeenID = items.get(0).id;
            }

            populateItems(section);

            if (swipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing()) {
                // The spinner is a view, so it is cleared on the main thread rather than on
                // whatever thread delivered the message.
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    /**
     * The inflated layout is wrapped instead of returned directly, so SectionsAndAccountObserver
     * can replace it without a new root view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = new FrameLayout(getActivity());
        this.container.addView(createContentView(inflater, this.container));

        return this.container;
    }

    /**
     * Chooses the content from the current user: null when there is no user, the sign-in prompt
     * for a user without a Flipboard account, otherwise the list layout bound to this fragment.
     * With a notifications section it creates the adapter, starts a fetch and fills the list from
     * the items already held.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup parent) {

        View v = null;
        User user = FlipboardManager.instance.user;
        if (user != null) {

            if (user.hasNoFlipboardAccount()) {
                v = inflater.inflate(R.layout.notifications_your_stuff_sign_in, parent, false);
                FLTextView yourStuffTitle = (FLTextView) v.findViewById(R.id.your_stuff_header_title);
                yourStuffTitle.setText(FlipboardApplication.instance.getString(R.string.your_notifications_empty));
                // The prompt layout has none of this fragment's list views, so it is bound to a
                // separate click handler instead.
                ButterKnife.inject(new AccountLoginViewClickHandler(), v);
            } else {
                v = inflater.inflate(R.layout.notifications_your_stuff, parent, false);
                ButterKnife.inject(this, v);
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setOnRefreshListener(this);
                swipeRefreshLayout.setColorSchemeResources(R.color.brand_accent);
                notificationsSection = FlipboardManager.instance.user.getNotificationsSection();
                if (notificationsSection != null) {
                    adapter = new ContentDrawerListItemAdapter((FlipboardActivity) getActivity());
                    // The fetch starts before the first fill; the first fill shows the items the
                    // section already has, and fetched results arrive later through notify.
                    refreshSection();
                    populateItems(notificationsSection);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                }
            }
        }

        return v;
    }

    /**
     * Builds the adapter rows from the section's items, skipping muted ones. Each group gets a
     * header unless peer-to-peer sharing is disabled, in which case the shared group is left out
     * entirely. The shared group ends with a link row to the shared-with-you magazine. The
     * notifications group ends with a load-more row while more pages exist. The finished list is
     * handed to the adapter on the main thread.
     */
    private void populateItems(final Section section) {
        final Resources r = FlipboardApplication.instance.getResources();

        List<FeedItem> items = section.items;

        List<ContentDrawerListItem> sharedWithYou = new ArrayList<ContentDrawerListItem>();
        List<ContentDrawerListItem> notifications = new ArrayList<ContentDrawerListItem>();

        if (!FlipboardManager.instance.getSettings().DisablePeerToPeerSharing) {
            sharedWithYou.add(new ContentDrawerListItemHeader(r.getString(R.string.shared_with_you), null));
            notifications.add(new ContentDrawerListItemHeader(r.getString(R.string.notifications), null));
        }

        final User user = FlipboardManager.instance.user;
        if (items != null) {
            for (FeedItem item : items) {
                if (user.isItemMuted(item, section.tocSection.remoteid)) {
                    continue;
                }

                // The group is chosen only by notificationType: "sharedwith" goes to the shared
                // group and any other value goes to notifications.
                if (item.notificationType.equals("sharedwith")) {
                    sharedWithYou.add(item);
                } else {
                    notifications.add(item);
                }
            }
        }

        // Link row appended after all shared items, so it is always the last row of that group.
        ConfigSection sharedWithYouSection = new ConfigSection();
        sharedWithYouSection.icon = "content_guide_shared_with_you";
        sharedWithYouSection.remoteid = "auth/flipboard/curator/magazine/sharedwithyou";
        sharedWithYouSection.setName(r.getString(R.string.shared_with_you_section));

        Section sharedWithYouFeed = FlipboardManager.instance.user.getSectionByRemoteId("auth/flipboard/curator/magazine/sharedwithyou");
        // If the user has no section for that remote id yet, a hidden one is created and added as
        // pending.
        if (sharedWithYouFeed == null) {
            sharedWithYouFeed = new Section("auth/flipboard/curator/magazine/sharedwithyou", "", null, null, false);
            sharedWithYouFeed.visible = false;
            FlipboardManager.instance.user.addPendingSection(sharedWithYouFeed);
        }

        sharedWithYou.add(sharedWithYouSection);

        if (!section.isEndOfFeed()) {
            // While more pages exist, a trailing type-12 row is appended. Each call to its
            // getItemType runs fetchMore until the feed ends, including the call made by
            // onItemClick.
            notifications.add(new ContentDrawerListItemBase() {
                @Override
                public int getItemType() {
                    // Showing the spinner item loads more notifications
                    if (!section.isEndOfFeed()) {
                        section.fetchMore(true, (String) null, (Bundle) null);
                    }
                    return 12;
                }
            });
        }

        // Empty means no notification rows. With sharing enabled the list holds only its header
        // (size 1); with sharing disabled it is empty (size 0). A pending load-more row counts as
        // a row, so a feed with more pages is never shown as empty.
        final boolean showEmptyState = notifications.size() == (FlipboardManager.instance.getSettings().DisablePeerToPeerSharing ? 0 : 1);
        List<ContentDrawerListItem> allItems = new ArrayList<ContentDrawerListItem>(sharedWithYou.size() + notifications.size());

        if (!FlipboardManager.instance.getSettings().DisablePeerToPeerSharing) {
            allItems.addAll(sharedWithYou);
        }
        allItems.addAll(notifications);

        final List<ContentDrawerListItem> finalList = allItems;
        // Adapter and views are touched only on the main thread, since this also runs from notify.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(finalList);
                if (showEmptyState) {
                    emptyStateText.setText(r.getString(R.string.your_notifications_empty));
                    emptyStateText.setVisibility(View.VISIBLE);
                } else {
                    emptyStateText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentDrawerListItem listItem = (ContentDrawerListItem) parent.getAdapter().getItem(position);
        // Reading the type of the load-more row here also triggers its fetchMore.
        int itemType = listItem.getItemType();
        // Disabled rows and types 1 and 12 do nothing; 12 is the load-more row built in
        // populateItems.
        if (!listItem.isDisabled() && itemType != 1 && itemType != 12) {

            if (itemType == 4) {
                ConfigSection listItemSection = (ConfigSection) listItem;
                final Section section = new Section(listItemSection);
                FlipboardManager.instance.user.addPendingSection(section);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Bundle extras = new Bundle();
                    extras.putString("source", "userSectionList");

                    startActivity(section.getIntent(activity, extras));
                }
            } else {

                FeedItem item = (FeedItem) listItem;
                // A follow notification always takes this branch; other types take it only when
                // referredByItems is null or empty. If there are no section links, nothing opens.
                if (item.notificationType.equals("follow") || item.referredByItems == null || item.referredByItems.isEmpty()) {
                    if (item.sectionLinks != null && !item.sectionLinks.isEmpty()) {
                        FeedSectionLink sectionLink = item.sectionLinks.get(0);
                        final Section section = new Section(sectionLink);
                        FlipboardManager.instance.user.addPendingSection(section);

                        Bundle extras = new Bundle();
                        extras.putString("source", "contentGuide");
                        extras.putString("rootGroupIdentifier", "notifications");

                        startActivity(section.getIntent(getActivity(), extras));
                    }
                } else {

                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    // The social card opens only while the activity reports its fragments resumed;
                    // otherwise the tap starts nothing.
                    if (activity != null && activity.fragmentsResumed) {
                        Intent intent = GenericFragmentActivity.createSocialCardIntent(activity, item.id);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime and removed in onDestroy.
        FlipboardManager.instance.addObserver(sectionsAndAccountObserver);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Skipped when notify has already unregistered at end of feed.
        if (awaitingSectionUpdate) {
            FlipboardManager.instance.user.getNotificationsSection().removeObserver(this);
            awaitingSectionUpdate = false;
        }

        FlipboardManager.instance.removeObserver(sectionsAndAccountObserver);
    }

    /**
     * Starts GenericFragmentActivity with fragment_type 1 and the notifications title. It then
     * zeroes the user's unread counter and notifies User observers, but only when the counter was
     * non-zero, so no redundant update is sent.
     */
    public static void openNotifications(Activity activity) {
        Intent intent = new Intent(activity, GenericFragmentActivity.class);
        intent.putExtra("fragment_type", 1);
        intent.putExtra("fragment_title", activity.getString(R.string.notifications));
        activity.startActivity(intent);

        // Clear unread notifications.
        final User user = FlipboardManager.instance.user;
        if (user.counter != 0) {
            user.counter = 0;
            user.notifyObservers(User$Message.UNREAD_NOTIFICATIONS_UPDATED, null);
        }
    }

    /**
     * Registers before fetching so this fetch's END_UPDATE reaches notify; it runs on first
     * display and on every pull-to-refresh.
     */
    private void refreshSection() {
        notificationsSection.addObserver(this);
        awaitingSectionUpdate = true;
        notificationsSection.fetchUpdate(true, (Callback) null, (Bundle) null);
    }

    /**
     * Pull-to-refresh callback; the spinner started by the swipe layout is cleared in notify on
     * END_UPDATE.
     */
    @Override
    public final void onRefresh() {
        refreshSection();
    }

    /**
     * Watches FlipboardManager; on FLIPBOARD_ACCOUNT_CREATED it rebuilds the content on the main
     * thread, so the sign-in prompt gives way to the notifications list in the same container. It
     * skips the rebuild when the fragment has no activity.
     */
    private class SectionsAndAccountObserver implements Observer {
        @Override
        public void notify(Object object, Object arg1, Object arg2) {
            FlipboardManager$SectionsAndAccountMessage message = (FlipboardManager$SectionsAndAccountMessage) arg1;
            if (message == FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = NotificationsFragment.this.getActivity();
                        if (activity != null) {
                            // Rebuild content views for this activity
                            View v2 = createContentView(LayoutInflater.from(activity), container);
                            container.removeAllViews();
                            container.addView(v2);
                        }
                    }
                });
            }
        }
    }

    /**
     * Click target for the sign-in prompt, bound by its own injector; being an inner class, it
     * starts activities through this fragment.
     */
    class AccountLoginViewClickHandler {
        AccountLoginViewClickHandler() {}

        public void onClickCreateAccount() {
            startActivity(new Intent(getActivity(), CreateAccountActivity.class));
        }

        public void onClickLogin() {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }
}
