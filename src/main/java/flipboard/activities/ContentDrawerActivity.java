/*
 * Runs the content drawer: a stack of drawer pages held in an FLViewFlipper, where tapping a row
 * either pushes another ContentDrawerView page, opens a section activity, or starts a sign-in
 * flow. Every page's ListView reports taps to onItemClick, which chooses a path by the item's
 * type, while pages listing a service's remote lists are filled later by loadSectionList, whose
 * results reach the adapter on the main thread. Drawer state is kept across stops: onStop parks
 * the saved-state bundle in FlipboardManager.launchExtras and restoreSavedState replays it once.
 * Static helpers build the intent for the phone or tablet subclass depending on tvMode and add
 * extras saying where the drawer should open.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLSearchView;
import flipboard.gui.FLSearchView$CollapsedItemList;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLToast;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Magazine;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.ShareHelper;

import java.util.List;

/**
 * Abstract, so the concrete drawer supplies prepareTransition; being the OnItemClickListener lets
 * every page's list route its taps back into onItemClick.
 */
public abstract class ContentDrawerActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * Compared with ConfigFolder.groupid in addDrawerView to spot the favorites folder.
     */
    public static final String favoritesGroupId = String.valueOf("_favorites_");

    public static Log log = Log.getLogger("contentdrawer");
    /**
     * The stack of drawer pages, with the root page at index 0; pages are pushed with
     * addAndShowNext or addView and popped with showPrevious or showPreviousAndRemoveRest. Code
     * that casts getCurrentView() to ContentDrawerView expects a drawer page on top, not the
     * sign-in or social card pages also pushed here.
     */
    protected FLViewFlipper viewFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up once after the base onCreate; every later method dereferences this field
        // without a null check.
        viewFlipper = (FLViewFlipper) findViewById(R.id.content_drawer_flipper);
        // restoreSavedState only replays the parked bundle while this shared flag is true.
        flipboardManager.getContentDrawerHandler().signedOut = true;
    }

    public void onSettingsClicked(View v) {
        Intent intent = new Intent(v.getContext(), SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Replays the bundle from onStop only on a fresh start (no system saved state) and while
     * signedOut is set. Clearing launchExtras and contentDrawerItems afterwards makes the replay
     * one-shot, so a later instance starts clean. It is not called in this class; the caller picks
     * when it runs relative to its own view setup.
     */
    protected final void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState == null && flipboardManager.getContentDrawerHandler().signedOut) {
            if (FlipboardManager.instance.launchExtras != null) {
                onRestoreInstanceState(FlipboardManager.instance.launchExtras);
                FlipboardManager.instance.launchExtras = null;
                FlipboardManager.instance.contentDrawerItems = null;
            }
        }
    }

    /**
     * The tapped view's tag must be a ContentDrawerListItem, or the cast throws. The root group
     * "contentBrick" tells this path apart from list rows, which send "contentItem".
     */
    public void onBrickClicked(View v) {
        final ContentDrawerListItem tag = (ContentDrawerListItem) v.getTag();

        final Section section = Section.fromListItem(tag);
        Bundle extras = new Bundle();
        extras.putString("source", "contentGuide");
        extras.putString("rootGroupIdentifier", "contentBrick");
        openSection(section, extras);
    }

    /**
     * Only a ConfigSection tag with a magazineTarget whose magazine the user still has leads to a
     * dialog; a ConfigSection without a target, or one whose magazine is not found, does nothing,
     * and any other tag type gets an error toast.
     */
    public void onRemoveButtonClicked(View v) {
        final ContentDrawerListItem tag = (ContentDrawerListItem) v.getTag();

        if (tag instanceof ConfigSection) {
            ConfigSection section = (ConfigSection) tag;
            if (section.magazineTarget != null) {
                // This is a list item for a magazine. Ask user if they really
                // want to delete this magazine. If so, delete the magazine.
                final String magazineTarget = section.magazineTarget;
                // This lookup only feeds the dialog text; the listener looks the magazine up
                // again, since the user's list can change while the dialog is open.
                final Magazine magazine = FlipboardManager.instance.user.findMagazine(magazineTarget);
                if (magazine != null) {
                    FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                    fragment.title = getString(R.string.section_remove_confirmation_title);
                    fragment.message = Format.format(getString(R.string.section_remove_confirmation_message), magazine.title);
                    fragment.setPositiveTextResId(R.string.yes);
                    fragment.setNegativeTextResId(R.string.section_remove_confirmation_no);
                    // All removal steps run from the listener's onPositive callback, in this
                    // order: local list and observers, remote delete, list row, empty state, then
                    // the account prompt.
                    fragment.listener = new FLDialogAdapter() {
                        @Override
                        public final void onPositive(DialogFragment dialog) {
                            super.onPositive(dialog);

                            // Remove the magazine from the user and notify
                            // observers with MAGAZINES_CHANGED
                            User user = FlipboardManager.instance.user;
                            Magazine removed = user.findMagazine(magazineTarget);
                            if (removed != null && user.magazines != null) {
                                // indexOf matches by equals; a negative index means findMagazine
                                // found a magazine that is not in the magazines list, so only a
                                // warning is logged and the list is left alone, while the remote
                                // delete below still runs.
                                int index = user.magazines.indexOf(removed);
                                if (index < 0) {
                                    User.log.warn("failed to find magazine for deleting: %s", removed.magazineTarget);
                                } else {
                                    user.magazines.remove(index);
                                    user.notifyObservers(User$Message.MAGAZINES_CHANGED, null);
                                }
                            }

                            // Delete the magazine from remote service
                            ShareHelper.deleteMagazine(magazineTarget);

                            // Remove the row from the list view
                            final ContentDrawerView currentView = (ContentDrawerView) viewFlipper
                                    .getCurrentView();
                            // Assumes the page on top is the drawer page whose button was pressed,
                            // since the row is removed from that page's adapter.
                            currentView.adapter.removeItem(tag);

                            // If there are no more magazines, display the
                            // message to create magazines
                            if (FlipboardManager.instance.user
                                    .getAllMagazines().isEmpty()) {
                                FLStaticTextView emptyTextView = (FLStaticTextView) currentView
                                        .findViewById(R.id.last_section_warning_text);
                                emptyTextView
                                        .setText(getString(R.string.empty_magazines));
                                currentView.hasContent = false;
                                currentView.findViewById(R.id.last_section_view)
                                        .setVisibility(View.VISIBLE);
                                currentView.findViewById(R.id.list_main_layout)
                                        .setVisibility(View.GONE);
                            }

                            // Offer to remove the account of the service this item belongs to
                            final String serviceId = tag.getService();
                            // A null service id skips the account prompt; the user's accounts and
                            // magazines are fetched again from the server, and getAccount reads the
                            // accounts known now.
                            if (serviceId != null) {
                                FlipboardManager.instance.user.fetchUserInfo(null);
                                Account account = FlipboardManager.instance.user.getAccount(serviceId);
                                if (account != null) {
                                    FLAlertDialogFragment accountFragment = new FLAlertDialogFragment();
                                    // The second dialog's texts come from plain resource ids, and
                                    // its message is formatted with the display name of the
                                    // account's ConfigService.
                                    accountFragment.title = getString(R.string.account_added);
                                    accountFragment.message = Format.format(getString(R.string.share_to_account_message),
                                            FlipboardManager.instance.getConfigService(account.getService()).getName());
                                    accountFragment.setPositiveTextResId(R.string.yes);
                                    accountFragment.setNegativeTextResId(R.string.no);
                                    accountFragment.listener = new FLDialogAdapter() {
                                        @Override
                                        public final void onPositive(DialogFragment accountDialog) {
                                            super.onPositive(accountDialog);
                                            // Logging out of the service happens only from this
                                            // dialog's onPositive callback.
                                            FlipboardManager.instance.logoutAccount(serviceId);
                                        }
                                    };
                                    accountFragment.show(getSupportFragmentManager(), "remove_account");
                                }
                            }
                        }
                    };
                    // Both dialogs are shown under the same fragment tag, "remove_account".
                    fragment.show(getSupportFragmentManager(), "remove_account");
                }
            }
        } else {
            // We do not currently support delete this type
            // of section
            FLToast.showError(
                    this,
                    Format.format(
                            getString(R.string.cant_remove_flipboard_section),
                            getString(R.string.flipboard)));
        }
    }

    @Override
    protected void onStop() {
        // Every stop saves the current state into a new bundle and overwrites any earlier one in
        // the global launchExtras, so only the most recent drawer state is kept for
        // restoreSavedState.
        Bundle intent = new Bundle();
        onSaveInstanceState(intent);
        FlipboardManager.instance.launchExtras = intent;
        super.onStop();
    }

    /**
     * Offline, only a toast is shown and no intent is built. In tvMode the subclass's
     * prepareTransition runs and the intent asks to finish other section activities. The section
     * is added as pending only if the user has none with the same remote id, so reopening a known
     * section adds no duplicate.
     */
    public final void openSection(Section section, Bundle extras) {
        if (!NetworkManager.sharedInstance.isUsable()) {
            FLToast.showError(this, getString(R.string.toast_no_internet));
        } else {
            Intent intent = section.getIntent(this, extras);
            FlipboardApplication app = FlipboardApplication.instance;
            if (app.tvMode) {
                prepareTransition();
                intent.putExtra("should_finish_other_section_activites", true);
            }

            // add section to the currently active sections
            if (flipboardManager.user.getSectionByRemoteId(section.tocSection.remoteid) == null) {
                flipboardManager.user.addPendingSection(section);
            }

            startActivity(intent);
        }
    }

    public void login(View v) {
        final Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void createAccount(View v) {
        final Intent intent = new Intent(this, CreateAccountActivity.class);
        // The same request code is matched in onActivityResult.
        startActivityForResult(intent, 7737);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful account creation closes the drawer; any other code or result only reaches
        // the base class.
        if (requestCode == 7737 && resultCode == Activity.RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Pops the drawer back to its root page, then focuses the search button there. With more than
     * two pages, the first removeViews keeps only the root and the current page; for example four
     * pages [root, A, B, C] become [root, C], so showPrevious animates straight from C to the root
     * and the last removeViews drops C. With two pages, showPreviousAndRemoveRest does the same
     * without the custom animations. Returning true marks the search request as handled.
     */
    @Override
    public boolean onSearchRequested() {
        if (!viewFlipper.isAtFirst()) {
            if (viewFlipper.getChildCount() > 2) {
                viewFlipper.removeViews(1, viewFlipper.getChildCount() - 2);
                viewFlipper.setInAnimation(viewFlipper.getContext(),R.anim.fragment_open_enter);
                viewFlipper.setOutAnimation(viewFlipper.getContext(),R.anim.fragment_open_exit);
                viewFlipper.removeViews(1, viewFlipper.getChildCount() - 2);
                viewFlipper.showPrevious();
                viewFlipper.removeViews(1, viewFlipper.getChildCount() - 1);
            } else {
                viewFlipper.showPreviousAndRemoveRest();
            }
        }
        View currentView = viewFlipper.getCurrentView();
        if (currentView != null) {
            View searchButton = currentView.findViewById(R.id.content_drawer_search_button);
            if (searchButton != null) {
                searchButton.requestFocus();
            }
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes every list adapter here holds ContentDrawerListItem objects.
        final ContentDrawerListItem listItem = (ContentDrawerListItem) parent.getAdapter().getItem(position);
        // A disabled item never opens; when it names a service, a limited-access alert for that
        // service is shown.
        if (listItem.isDisabled()) {
            if (listItem.getService() != null) {
                FlipboardManager.instance.tryShowLimitedAccessAlert(this, listItem.getService(), true, null);
            }
        } else if (listItem.getChildren() != null) {
            // the item has children; push a new ContentDrawerView
            // showing them onto the view flipper
            addDrawerView(listItem, true);
        } else {
            // Item types not listed below fall through with no action.
            switch (listItem.getItemType()) {
                case 4: { // section
                    Section section = Section.fromListItem(listItem);
                    Bundle extras = new Bundle();
                    extras.putString("source", "contentGuide");
                    extras.putString("rootGroupIdentifier", "contentItem");
                    openSection(section, extras);
                    break;
                }
                case 5: { // service
                    ConfigService configService = (ConfigService) listItem;
                    // A connected account gets a new page listing that service's lists; without
                    // one, the user is led into a sign-in flow instead.
                    if (FlipboardManager.instance.user.getAccount(configService.id) != null) {
                        /**
                         * show the lists for this account now
                         * that it is connected
                         */
                        final ContentDrawerView drawerView =
                                (ContentDrawerView) View.inflate(this, R.layout.content_drawer_view, null);
                        drawerView.setServiceId(configService.id);
                        drawerView.showSignOutButton();

                        // The page is pushed before it has items; loadSectionList fills it later,
                        // or the warning below is shown at once.
                        viewFlipper.addAndShowNext(drawerView);

                        ((FLActionBar) drawerView.findViewById(R.id.content_drawer_action_bar)).addHomeButton(true, false);

                        // The request uri is built from the service id, for example id "abc" gives
                        // "getMyLists?service=abc".
                        if (configService.canRead) {
                            String uri = "getMyLists?service=" + configService.id;
                            loadSectionList(drawerView, configService, uri);
                        } else {
                            final FLStaticTextView emptyTextView =
                                    (FLStaticTextView) drawerView.findViewById(R.id.last_section_warning_text);
                            emptyTextView.setText(Format.format(getString(R.string.empty_service_magazines),
                                    configService.getName(),
                                    configService.getName(), configService.getName()));
                            drawerView.hasContent = false;
                            drawerView.findViewById(R.id.last_section_view).setVisibility(View.VISIBLE);
                            drawerView.findViewById(R.id.list_main_layout).setVisibility(View.GONE);
                        }
                        drawerView.setHeader(configService.getName(), configService.getDescription());
                        drawerView.listView.setOnItemClickListener(this);
                        // Makes sure the new page stays the displayed child after the header and
                        // listener are set.
                        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(drawerView));
                    } else {
                        // For this one service id the create-account page is pushed inside the
                        // drawer without an animation, and the break skips the network check and
                        // login activity below.
                        if (configService.id.equals("flipboard")) {
                            // the flipboard account is created inside the drawer
                            final View signinView =
                                    View.inflate(this, R.layout.content_drawer_create_account_view, null);
                            ((FLActionBar) signinView.findViewById(R.id.content_drawer_action_bar)).addHomeButton(true, false);
                            viewFlipper.addView(signinView);
                            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(signinView));
                            break;
                        }
                        handleServiceLogin(configService.id);
                    }
                    break;
                }
                case 8: // section list item
                    // The item's type string picks the action: "feed" opens the section as a list
                    // row does, and "folder" pushes a new page only when it has a pageKey; other
                    // types, or a folder without a pageKey, do nothing.
                    if (((SectionListItem) listItem).type.equals("feed")) {
                        Section section = Section.fromListItem(listItem);
                        Bundle extras = new Bundle();
                        extras.putString("source", "contentGuide");
                        extras.putString("rootGroupIdentifier", "contentItem");
                        openSection(section, extras);
                    } else if (((SectionListItem) listItem).type.equals("folder")) {
                        SectionListItem item = (SectionListItem) listItem;
                        if (item.pageKey != null) {
                            ConfigService configService = FlipboardManager.instance.getConfigService(item.service);
                            final ContentDrawerView contentView =
                                    (ContentDrawerView) View.inflate(this, R.layout.content_drawer_view, null);
                            contentView.listView.setOnItemClickListener(this);
                            ((FLActionBar) contentView.findViewById(R.id.content_drawer_action_bar)).addHomeButton(true, false);
                            viewFlipper.addAndShowNext(contentView);
                            // Here the folder's pageKey itself is passed as the uri, unlike the
                            // getMyLists uri built for a connected service.
                            loadSectionList(contentView, configService, item.pageKey);
                        }
                    }
                    break;
                case 9: // collapsed search results
                    FLSearchView$CollapsedItemList collapsed = (FLSearchView$CollapsedItemList) listItem;
                    // Expands the collapsed results in place; no page is pushed.
                    collapsed.expand();
                    break;
                case 11: { // notification
                    FeedItem notificationItem = (FeedItem) listItem;
                    // A notification without a section link records one "unwanted" performance
                    // count and does nothing else.
                    if (notificationItem.sectionLinks == null || notificationItem.sectionLinks.isEmpty()) {
                        FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted,
                                "notification_with_no_section_link", 1);
                        break;
                    }
                    // Only the first section link is used.
                    FeedSectionLink sectionLink = notificationItem.sectionLinks.get(0);
                    Section section = new Section(sectionLink);

                    // Follow notifications, or ones with no referring items, start the section
                    // activity directly rather than through openSection, so neither the network
                    // check nor the remote-id lookup before addPendingSection runs here.
                    if (notificationItem.notificationType.equals("follow") || notificationItem.referredByItems == null ||
                            notificationItem.referredByItems.isEmpty()) {
                        flipboardManager.user.addPendingSection(section);
                        Bundle extras = new Bundle();
                        extras.putString("source", "contentGuide");
                        extras.putString("rootGroupIdentifier", "notifications");
                        startActivity(section.getIntent(this, extras));
                    } else {
                        // Otherwise the first referring item is shown in a SocialCardFragment on a
                        // new page. The wrapper is pushed first so fragment_placeholder exists
                        // when the transaction places the fragment, and the "social_card" tag is
                        // what send looks up later.
                        FeedItem referredByItem = notificationItem.referredByItems.get(0);
                        SocialCardFragment fragment = new SocialCardFragment();
                        fragment.setItem(referredByItem);
                        fragment.section = section;
                        fragment.showMainItem = true;
                        ViewGroup socialCardParent =
                                (ViewGroup) View.inflate(this, R.layout.social_card_fragment_wrapper, null);
                        viewFlipper.addAndShowNext(socialCardParent);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment_placeholder, fragment, "social_card")
                                .commit();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds a page from an item whose children are already loaded. A folder (type 3) with a
     * categoryTitle uses it as the header, for example categoryTitle "News" over name "Topics"
     * gives "News"; when the categoryTitle is null or the item is not a folder, the name is used.
     */
    protected final ContentDrawerView addDrawerView(ContentDrawerListItem contentListItem, boolean animate) {
        final ContentDrawerView drawerView =
                (ContentDrawerView) View.inflate(this, R.layout.content_drawer_view, null);

        String title = null;
        // folder items may carry their own category title
        if (contentListItem.getItemType() == 3) {
            ConfigFolder item = (ConfigFolder) contentListItem;
            title = item.categoryTitle;
        }
        if (title == null) {
            title = contentListItem.getName();
        }
        drawerView.setHeader(title, contentListItem.getDescription());
        drawerView.setServiceId(contentListItem.getService());
        ((FLActionBar) drawerView.findViewById(R.id.content_drawer_action_bar)).addHomeButton(true, false);

        // show the children of this row in the list
        drawerView.adapter.setItems(contentListItem.getChildren());
        drawerView.listView.setOnItemClickListener(this);
        // The favorites folder drops the empty message, and it shows a sign-in button when its
        // title does not match the localized favorites string, compared without regard to case.
        if (contentListItem.getItemType() == 3 && ((ConfigFolder) contentListItem)
                .groupid != null && ((ConfigFolder) contentListItem)
                .groupid.equals(favoritesGroupId)) {
            drawerView.setEmptyMessage(null);
            if (!contentListItem.getTitle().equalsIgnoreCase(getResources().getString(R.string.favorites))) {
                drawerView.showSignInButton();
            }
        }

        // Animated pushes use addAndShowNext; otherwise the page is added and selected directly by
        // its index.
        if (animate) {
            viewFlipper.addAndShowNext(drawerView);
        } else {
            viewFlipper.addView(drawerView);
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(drawerView));
        }
        return drawerView;
    }

    /**
     * Starts an asynchronous fetch of a section list for the given page. A success with items
     * hands them to addItems; a null or empty list, or a failure, shows the page's empty message.
     * Only for the service with id "flipboard" is the user's account for that service added as the
     * first row.
     */
    private void loadSectionList(final ContentDrawerView drawerView,
                                 final ConfigService configService, String uri) {
        final User user = FlipboardManager.instance.user;
        FlipboardManager.instance.getFlap().requestSubsections(user, configService, uri,
                new Flap$SectionListObserver() {
                    @Override
                    public void notifySuccess(SectionListResult result) {
                        List<ContentDrawerListItem> items = result.getItems();
                        if (items != null && !items.isEmpty()) {
                            if (configService.id.equals("flipboard")) {
                                addItems(items, result.pageKey, FlipboardManager.instance.user.getAccount("flipboard"));
                            } else {
                                addItems(items, result.pageKey, null);
                            }
                        } else {
                            drawerView.showEmptyMessage();
                        }
                    }

                    @Override
                    public void notifyFailure(String message) {
                        drawerView.showEmptyMessage();
                    }

                    private void addItems(final List<ContentDrawerListItem> items,
                                          final String pageKey, final Account account) {
                        // The adapter and page key are only changed inside a Runnable passed to
                        // runOnMainThread, since the callback can arrive on another thread.
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            public void run() {
                                if (account != null) {
                                    drawerView.adapter.addItem(account);
                                }
                                // The page key from the result is stored on the page before its
                                // items are added.
                                drawerView.setPageKey(pageKey);
                                for (ContentDrawerListItem item : items) {
                                    drawerView.adapter.addItem(item);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Every unconnected service but flipboard opens ServiceLoginActivity, or just a toast when
     * offline; prepareTransition runs before the activity starts.
     */
    public final void handleServiceLogin(String serviceId) {
        if (!NetworkManager.sharedInstance.isUsable()) {
            FLToast.showError(this, getString(R.string.toast_no_internet));
        } else {
            Intent intent = new Intent(this, ServiceLoginActivity.class);
            intent.putExtra("service", serviceId);
            intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
            prepareTransition();
            startActivity(intent);
        }
    }

    /**
     * After logging out, the current page is popped and every page after the previous one is
     * dropped.
     */
    public void logoutAccount(String accountId) {
        FlipboardManager.instance.logoutAccount(accountId);
        viewFlipper.showPreviousAndRemoveRest();
    }

    public static void openContentDrawer(Activity activity) {
        openContentDrawer(activity, false);
    }

    public static void openContentDrawerOnAccount(Activity activity) {
        openContentDrawer(activity, true);
    }

    public static void openFavorites(Activity activity, int selectedPosition) {
        Intent intent = createDrawerIntent(activity);
        intent.putExtra("open_in_favorites", true);
        intent.putExtra("favorites_position", selectedPosition);
        startDrawerActivity(activity, intent);
    }

    public static void openNotifications(Activity activity) {
        Intent intent = createDrawerIntent(activity);
        intent.putExtra("open_in_notifications", true);
        startDrawerActivity(activity, intent);
    }

    public static void openSearch(Activity activity) {
        Intent intent = createDrawerIntent(activity);
        intent.putExtra("search_requested", true);
        startDrawerActivity(activity, intent);
    }

    /**
     * Only this entry point and openSelectionPath record the "openedContentGuide" hint action;
     * openFavorites, openNotifications and openSearch do not.
     */
    public static void openContentDrawer(Activity activity, boolean onAccount) {
        Intent intent = createDrawerIntent(activity);
        HintManager.instance.recordAction("openedContentGuide");
        if (onAccount) {
            intent.putExtra("open_in_account", true);
        }
        startDrawerActivity(activity, intent);
    }

    /**
     * tvMode selects the tablet drawer class, otherwise the phone one.
     */
    private static Intent createDrawerIntent(Activity activity) {
        Class drawerClass = FlipboardApplication.instance.tvMode ?
                ContentDrawerTabletActivity.class :
                ContentDrawerPhoneActivity.class;

        return new Intent(activity, drawerClass);
    }

    /**
     * When started from a FeedActivity with a section, that section's remote id is sent as the
     * origin. In tvMode the drawer flies in from the right.
     */
    private static void startDrawerActivity(Activity activity, Intent intent) {
        if (activity instanceof FeedActivity) {
            FeedActivity feedActivity = (FeedActivity) activity;
            if (feedActivity.section != null) {
                intent.putExtra("extra_origin_section_id", feedActivity.section.tocSection.remoteid);
            }
        }
        activity.startActivity(intent);
        if (FlipboardApplication.instance.tvMode) {
            activity.overridePendingTransition(R.anim.fly_in_from_right, -1);
        }
    }

    /**
     * Builds its own intent instead of using startDrawerActivity, so no origin section id or
     * tvMode transition is added. The path "profile" also sets open_in_favorites, and every path
     * is passed on as selection_path.
     */
    public static void openSelectionPath(Activity activity, String selectionPath) {
        HintManager.instance.recordAction("openedContentGuide");
        Class activityClass =
                FlipboardApplication.instance.tvMode ?
                        ContentDrawerTabletActivity.class :
                        ContentDrawerPhoneActivity.class;
        Intent intent = new Intent(activity, activityClass);
        if (selectionPath.equals("profile")) {
            intent.putExtra("open_in_favorites", true);
        }
        intent.putExtra("selection_path", selectionPath);
        activity.startActivity(intent);
    }

    /**
     * Does nothing, so a click handled here has no effect.
     */
    public void consume(View view) {
    }

    /**
     * Forwards to the social card fragment added in onItemClick under the "social_card" tag;
     * without one, the click is ignored.
     */
    public void send(View view) {
        SocialCardFragment fragment = (SocialCardFragment) getSupportFragmentManager().findFragmentByTag("social_card");
        if (fragment != null) {
            fragment.send(view);
        }
    }

    /**
     * Always returns the fixed name "content_guide".
     */
    @Override
    public final String getActivityName() {
        return "content_guide";
    }

    /**
     * Called before starting a section activity in tvMode and before opening ServiceLoginActivity.
     */
    public abstract void prepareTransition();
}
