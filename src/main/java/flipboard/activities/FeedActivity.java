/*
 * Base for activities that show one section's feed items: it resolves the section from the
 * launching intent, tracks the current item and builds action-bar entries that act on an item.
 * onCreate registers this activity as a section observer, and onDestroy removes that registration.
 * addShareMenuItems moves the item registration to a new item, which onDetachedFromWindow
 * releases, adds its own entries and then calls addItemMenuItems. The read-later sign-in path
 * stores the item in feedItem so onActivityResult can save it after login. The click handlers at
 * the end start login, subscription or detail screens from tagged views.
 */
package flipboard.activities;


import flipboard.app.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$FLActionBarButtonStyle;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.remoteservice.RemoteServiceUtil;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.Flap$ReadRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.AndroidUtil;
import flipboard.util.ImageSave;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.MeterView;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper.AccessType;
import flipboard.util.Observer;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both observer interfaces so one instance can be registered on the section and on the
 * item whose menu it shows.
 */
public abstract class FeedActivity extends FlipboardActivity implements HasCommentaryItem$CommentaryChangedObserver, Observer {
    public final Log log = Log.getLogger("activities");
    /**
     * Null when the intent had no usable sid; getFeedId then falls back to the superclass id.
     */
    protected Section section;
    protected FeedItem currentItem;
    /**
     * Kept even when section.findItem finds no match, in which case currentItem stays null.
     */
    protected String currentItemId;
    /**
     * Only one item is observed at a time; addShareMenuItems unregisters the old one before
     * replacing it.
     */
    private FeedItem observedItem;
    /**
     * Guards onDestroy so removeObserver runs only if onCreate got as far as registering.
     */
    private boolean sectionObserved;
    private boolean itemObserved;

    /**
     * No-op; subclasses may override it to react to the section and item registrations made in
     * this class.
     */
    @Override
    public void notify(Object source, Object message, Object value) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the superclass already began finishing, setup is skipped and sectionObserved stays
        // false, so onDestroy unregisters nothing.
        if (isFinishing()) {
            return;
        }

        Intent intent = getIntent();
        String sid = intent.getStringExtra("sid");
        if (sid != null) {
            // Lookup order is the user's own sections, then RemoteServiceUtil, and only if both
            // miss a new Section is built from the id with a fixed service string and queued as
            // pending on the user. Any non-null sid therefore always yields a section.
            section = flipboardManager.user.getSectionByRemoteId(sid);
            if (section == null) {
                section = RemoteServiceUtil.findSectionByRemoteId(sid);
            }
            if (section == null) {
                section = new Section(sid, null, "twitter", null, false);
                FlipboardManager.instance.user.addPendingSection(section);
            }
        }
        // Since a supplied sid always gives a section, this runs only when sid is absent or null.
        // The activity finishes if the intent has no other extras; otherwise it continues with
        // section null.
        if (section == null) {
            // Nothing to show when the intent carries no extras besides the section id
            if (intent.getExtras() == null || (intent.hasExtra("sid") && intent.getExtras().size() == 1) || (!intent.hasExtra("sid") && intent.getExtras().size() == 0)) {
                Log.mainLog.warn("section not found: %s, %s", sid, intent);
                // Counts the case once in performance metrics before finishing.
                FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "FeedActivity_section_null", 1);

                finish();
            }
        } else {
            String currentItemId = intent.getStringExtra("extra_current_item");
            if (currentItemId != null) {
                this.currentItemId = currentItemId;
                currentItem = section.findItem(currentItemId);
            }
            // Flag is set before registering, so onDestroy can tell whether removal is needed.
            sectionObserved = true;
            section.addObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (section != null && sectionObserved) {
            section.removeObserver(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Uses a null item, the same form that follows the per-item call in
        // onPriceTagButtonClicked; section may itself be null here.
        FlipboardManager.instance.markItemRead(section, null);
        if (observedItem != null && itemObserved) {
            observedItem.removeObserver(this);
        }
    }

    /**
     * The observer goes on the primary item of the passed item, while every click handler acts on
     * the passed item. View-article and share entries are inserted with the inverted or normal
     * style. Save-images and view-in-web are added after them, and addItemMenuItems then adds the
     * overflow entries.
     */
    public final void addShareMenuItems(FLActionBarMenu menu, final FeedItem emptyFeedItem, ConfigService service, boolean showInverted) {
        final FeedItem item = emptyFeedItem.getPrimaryItem();
        // Drops the previous registration first so rebuilding the menu does not leave stale
        // observers.
        if (observedItem != null && itemObserved) {
            observedItem.removeObserver(this);
        }
        observedItem = item;
        itemObserved = true;
        observedItem.addObserver(this);
        // Shown only when the passed item allows link sharing and magazines are not disabled; the
        // click starts an inline flip from the content root view.
        if (emptyFeedItem.canShareLink && !FlipboardManager.isMagazineDisabled()) {
            FLActionBarMenuItem insertedItem = menu.insertItem(0, 6, 0, JavaUtil.capitalize(getResources().getString(R.string.action_bar_item_view_article)), 0);
            insertedItem.setIconRes(R.drawable.actionbar_open_article_icon_states);
            insertedItem.applyButtonStyle(showInverted ? FLActionBar$FLActionBarButtonStyle.INVERTED : FLActionBar$FLActionBarButtonStyle.NORMAL);
            insertedItem.clickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    SocialHelper.startInlineFlip(FeedActivity.this, findViewById(android.R.id.content), section, emptyFeedItem, UsageEvent.FlipItemNavFrom.detail);
                    return true;
                }
            };
            insertedItem.enabled = true;
            insertedItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            insertedItem.getActionView().setContentDescription(getString(R.string.action_bar_item_view_article));
        }
        // Permission is checked on the primary item against the given service, but the click
        // shares the passed item.
        if (item.canShare(service)) {
            FLActionBarMenuItem insertedItem = menu.insertItem(0, 2, 0, JavaUtil.capitalize(service.singularShareItemString()), 0);
            insertedItem.setIconRes(AndroidUtil.getShareIconResource(service));
            insertedItem.applyButtonStyle(showInverted ? FLActionBar$FLActionBarButtonStyle.INVERTED : FLActionBar$FLActionBarButtonStyle.NORMAL);
            insertedItem.clickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    SocialHelper.shareWithService(FeedActivity.this, section, emptyFeedItem);
                    return true;
                }
            };
            insertedItem.enabled = true;
            insertedItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Unlike the other entries, no icon, style or show-as-action is set here.
        if (emptyFeedItem.canSaveImage()) {
            FLActionBarMenuItem saveImagesMenuItem = menu.addItemForTitleRes(R.string.menu_item_save_images);
            saveImagesMenuItem.clickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    ImageSave.saveImage(FeedActivity.this, emptyFeedItem, section);
                    return true;
                }
            };
        }

        // Tested on the primary item, whereas the view-article entry above tests the passed item.
        if (emptyFeedItem.getPrimaryItem().canShareLink) {
            FLActionBarMenuItem viewInWebItem = menu.addItemWithTitleRes(0, R.string.share_view_in_web);
            viewInWebItem.clickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    SocialHelper.openSourceLink(FeedActivity.this, emptyFeedItem);
                    return true;
                }
            };
            FLActionBarMenuItem iconItem = viewInWebItem.setIconRes(R.drawable.actionbar_open_web_icon_states);
            iconItem.enabled = true;
            iconItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            viewInWebItem.applyButtonStyle(showInverted ? FLActionBar$FLActionBarButtonStyle.INVERTED
                    : FLActionBar$FLActionBarButtonStyle.NORMAL);
            viewInWebItem.getActionView().setContentDescription(getString(R.string.share_view_in_web));
        }

        // This activity is passed both as owner of the section field and as the activity that
        // hosts dialogs and intents.
        addItemMenuItems(menu, emptyFeedItem, section, this);
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem item) {
        // liked is true only for a FeedItem whose service has a user account and that reports
        // isLiked. A non-FeedItem source or a missing account unchecks the item. A missing action
        // bar, menu or item changes nothing.
        FeedItem feedItem = item instanceof FeedItem ? (FeedItem) item : null;
        boolean liked = feedItem != null &&
                FlipboardManager.instance.user.getAccount(feedItem.service) != null &&
                feedItem.isLiked();
        FLActionBar fLActionBar = getFLActionBar();
        FLActionBarMenu menu = fLActionBar == null ? null : fLActionBar.getMenu();
        // menu item 1 is the like item
        MenuItem likeItem = menu == null ? null : menu.findItemById(1);
        if (likeItem != null) {
            likeItem.setChecked(liked);
        }
    }

    public void onFeedItemChanged(FeedItem item) {
    }

    @Override
    protected String getFeedId() {
        // Uses the remote id of the section's tocSection once a section exists.
        return section != null ? section.tocSection.remoteid : super.getFeedId();
    }

    @Override
    public final Section getSection() {
        return section;
    }

    /**
     * Adds overflow-only entries (SHOW_AS_ACTION_NEVER) and nothing at all when the item has no
     * id. Read later needs link sharing. The article and comments entries always appear, bug
     * reporting only on internal builds, and mark-as-unread only for a read item that can be read
     * and unread. Handlers capture the section and activity arguments, which may differ from this
     * activity's own fields.
     */
    public final void addItemMenuItems(FLActionBarMenu menu, final FeedItem emptyFeedItem, final Section section, final FlipboardActivity activity) {
        if (emptyFeedItem.id == null) {
            return;
        }
        final FeedItem primaryItem = emptyFeedItem.getPrimaryItem();
        if (emptyFeedItem.canShareLink) {
            FLActionBarMenuItem saveReadLaterItem = menu.addItemFromTitleRes(0, 0, 0, R.string.menu_item_save_read_later);
            saveReadLaterItem.clickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Clears any item stored by an earlier dialog, so an older item cannot be
                    // saved when a later login returns.
                    feedItem = null;
                    String forService = flipboardManager.user.getFirstAccountService();
                    // A null first-account service is treated as having no account to save with,
                    // so the sign-in dialog is shown instead.
                    if (forService != null) {
                        SocialHelper.readLater(FeedActivity.this, emptyFeedItem);
                    } else {
                        // No read later account yet: offer to log in first
                        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                        dialog.setTitleResId(R.string.sign_in_required);
                        dialog.setTitle(R.string.read_later_needs_account_message);
                        dialog.setNegativeTextResId(R.string.cancel);
                        dialog.setPositiveTextResId(R.string.sign_in);
                        dialog.listener = new FLDialogAdapter() {
                            @Override
                            public void onPositive(DialogFragment dialogFragment) {
                                // Stores the item for onActivityResult, which saves it once this
                                // request code 1 returns RESULT_OK.
                                FeedActivity.this.feedItem = emptyFeedItem;
                                Intent intent = new Intent(activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
                                FeedActivity.this.startActivityForResult(intent, 1);
                            }
                        };
                        dialog.show(activity.getSupportFragmentManager(), "read_later");
                    }
                    return true;
                }
            };
            FLActionBarMenuItem item = saveReadLaterItem;
            item.enabled = true;
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        FLActionBarMenuItem reportBugItem = menu.addItemFromTitleRes(Menu.NONE, 0, 0, R.string.menu_item_view_article);
        reportBugItem.clickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // With no sourceURL the click is consumed but does nothing. Example: sourceURL "a"
                // with urls ["b"] opens "b"; with urls empty or null it opens "a".
                if (emptyFeedItem.sourceURL != null) {
                    String articleURL;
                    if (emptyFeedItem.urls == null || emptyFeedItem.urls.isEmpty()) {
                        articleURL = emptyFeedItem.sourceURL;
                    } else {
                        articleURL = emptyFeedItem.urls.get(0);
                    }

                    // The in-app detail view is used only when the content service's account has
                    // cookies. Otherwise the URL goes to an external ACTION_VIEW intent tagged
                    // with an application id extra.
                    boolean loggedIn = false;
                    if (emptyFeedItem.contentService != null) {
                        Account acc = flipboardManager.user.getAccount(emptyFeedItem.contentService);
                        if (acc != null && acc.userService.cookies != null) { //logged in
                            loggedIn = true;
                        }
                    }

                    if (loggedIn) {
                        String fromBreadCrumb = null;
                        if (section != null) {
                            // The breadcrumb stays null when no section was passed in.
                            fromBreadCrumb = section.tocSection.remoteid;
                        }
                        AndroidUtil.openDetailActivity(FeedActivity.this, articleURL, fromBreadCrumb);
                    } else {
                        Uri uri = Uri.parse(articleURL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard");
                        activity.startActivity(intent);
                    }

                }
                return true;
            }
        };
        reportBugItem.enabled = true;
        reportBugItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        FLActionBarMenuItem commentsItem = menu.addItemFromTitleRes(0, 0, 0, R.string.comments);
        commentsItem.clickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returns false, leaving the click unhandled, when the activity is missing or not
                // resumed, so the social card only opens from a resumed screen.
                if (activity != null && activity.resumed) {
                    SocialHelper.openSocialCard(emptyFeedItem, section, activity, UsageEvent.SocialCardNavFrom.detail_button);
                    return true;
                }
                return false;
            }
        };
        commentsItem.enabled = true;
        commentsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        if (flipboardManager.isInternalBuild) {
            // Reports against the primary item, not the passed item.
            FLActionBarMenuItem reportBug = menu.addItemFromTitleRes(0, 0, 0, R.string.menu_item_report_bug);
            reportBug.clickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    reportBugForItem(section, primaryItem);
                    return true;
                }
            };
            reportBug.enabled = true;
            reportBug.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // All three flags must hold; for example canRead and canUnread true with isRead false
        // hides the entry.
        if (emptyFeedItem.canRead && emptyFeedItem.canUnread && emptyFeedItem.isRead) {
            FLActionBarMenuItem markAsUnreadMenuItem = menu.addItemFromTitleRes(Menu.NONE, 0, 0, R.string.mark_as_unread);
            markAsUnreadMenuItem.clickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    final User user = flipboardManager.user;
                    List<FeedItem> items = new ArrayList<FeedItem>();
                    // Local state changes first and the section is marked updated before the
                    // request. A failure only logs and leaves isRead false.
                    emptyFeedItem.isRead = false;
                    section.markUpdated(true);
                    items.add(emptyFeedItem);

                    // The request sends a one-element list holding the passed item, under the
                    // captured section's remote id.
                    new Flap$ReadRequest(flipboardManager.getFlap(), user).markUnread(section.tocSection.remoteid, items, new Flap$TypedResultObserver<FLObject>() {
                        @Override
                        public void notifySuccess(FLObject result) {
                        }

                        @Override
                        public void notifyFailure(String errorMessage) {
                            Log.mainLog.warn("failed to mark unread %s ", emptyFeedItem.id);
                        }
                    });
                    return true;
                }
            };
            markAsUnreadMenuItem.enabled = true;
            markAsUnreadMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public FlippingBitmap getFlipBitmap() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the read-later login started from the sign-in dialog.
        if (requestCode == 1) {
            // The stored item is cleared whatever the result, so a cancelled login cannot leave it
            // for a later return.
            FeedItem feedItem = this.feedItem;
            this.feedItem = null;
            if (resultCode == Activity.RESULT_OK && feedItem != null) {
                SocialHelper.readLater(this, feedItem);
            }
        }

        if (requestCode == 142) {
            // Calls onMagazineEdited only when the returned data carries the edit_magazine_object
            // extra; a null data intent is ignored.
            if (data != null && data.hasExtra("edit_magazine_object")) {
                onMagazineEdited();
            }
        }

        // The superclass still receives every result, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onMagazineEdited() {
    }

    public void onSignInNYTClicked(View v) {
        startNytimesLogin(v, false);
    }

    public void onSubscribeNYTClicked(View v) {
        // On devices matched by this flag, the subscription link from settings opens in an
        // external view and this activity finishes. Elsewhere the login activity starts with the
        // subscribe flag.
        if (FlipboardManager.isAmazonDevice) {
            String link = FlipboardManager.instance.getSettings().NYTSubscribeLinkKindle;
            Intent subscribeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(subscribeIntent);
            finish();
        } else {
            startNytimesLogin(v, true);
        }
    }

    public void onPriceTagButtonClicked(View v) {
        // The clicked view's tag must hold the FeedItem; a null tag makes the click do nothing.
        FeedItem item = (FeedItem) v.getTag();
        if (item != null) {
            Section section = this.section;
            // With no usable network an error toast is shown and nothing is marked, tracked or
            // opened.
            if (!NetworkManager.sharedInstance.isUsable()) {
                FLToast.showError(FeedActivity.this, getString(R.string.network_unavailable_message_for_tablet));
                return;
            }

            // Mark the item read immediately.
            if (item.canRead && !item.isRead) {
                // The per-item call is followed by the null-item call, the form also used on
                // detach.
                FlipboardManager.instance.markItemRead(section, item);
                FlipboardManager.instance.markItemRead(section, null);
            }
            UsageTracker.onItemClickOpenDetailView(item);

            AccessType accessType = MeteringHelper.getAccessType(FeedActivity.this, item);
            boolean stayInLandscape = false;
            // Example: a sourceMagazineURL with AccessType.NONE gives false and opens
            // DetailActivityStayOnRotation. Any other access type with that URL opens
            // DetailActivity.
            stayInLandscape = (item.sourceMagazineURL != null && accessType != AccessType.NONE);

            String sid = section.tocSection.remoteid;
            String currentItemId = item.getIdString();
            Class<?> c = (stayInLandscape) ? DetailActivity.class : DetailActivityStayOnRotation.class;
            Intent intent = new Intent(this, c);
            // Uses the same sid and extra_current_item keys that onCreate reads.
            intent.putExtra("sid", sid);
            intent.putExtra("extra_current_item", currentItemId);
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Starts the service login activity for a fixed service string and always finishes this
     * activity. A MeterView tag gets its exit path set to subscribe or signIn, and its view type
     * is sent as both the nav-from and content-discovery extras. Other tags only skip those steps.
     */
    private void startNytimesLogin(View v, boolean subscribe) {
        Intent intent = new Intent(this, ServiceLoginActivity.class);
        intent.putExtra("service", "nytimes");
        Object tag = v.getTag();
        if (tag instanceof MeterView) {
            intent.putExtra("extra_nav_from", ((MeterView) tag).getViewType().toString());
        }
        if (subscribe) {
            intent.putExtra("subscribe", true);
            setMeterExitPath(v, MeteringHelper.ExitPath.subscribe);
        } else {
            setMeterExitPath(v, MeteringHelper.ExitPath.signIn);
        }
        if (tag instanceof MeterView) {
            intent.putExtra("extra_content_discovery_from_source", ((MeterView) tag).getViewType().toString());
        }
        startActivity(intent);
        finish();
    }

    /**
     * Views whose tag is not a MeterView are left untouched.
     */
    private static void setMeterExitPath(View view, MeteringHelper.ExitPath exitPath) {
        Object tag = view.getTag();
        if (tag instanceof MeterView) {
            ((MeterView) tag).setExitPath(exitPath);
        }
    }

    public void onNYTLogoClicked(View v) {
        // Only on internal builds: clears the service's stored metering preferences, shows a
        // confirmation toast and finishes. On other builds the click does nothing.
        if (FlipboardManager.instance.isInternalBuild) {
            getToast().show(R.drawable.right_check_icon_active, "All metering data cleared");
            MeteringHelper.clearPreferences(this, "nytimes");
            finish();
        }
    }

}
