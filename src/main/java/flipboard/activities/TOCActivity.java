/*
 * Shows the user's table of contents as a paged TOCView and keeps it in step with the user's
 * sections and the network state. onCreate refills an empty section list with first-launch
 * defaults unless the user emptied it on purpose. It sends the user to FirstRunActivity while the
 * "do_first_launch" preference is true or absent; otherwise it builds the view at the page named
 * in the intent. onResume attaches a sync-failure observer that onPause removes, releases sections
 * off the current page on a background thread, and calls refreshIfStale, which the network
 * reconnect hook also uses. Menu, back and click handlers close the TOC view first if it is open.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.gui.toc.TOCPage;
import flipboard.gui.toc.TOCView;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.SyncJob;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.widget.FlipboardWidgetManager;

import java.io.IOException;
import java.util.TimerTask;

public class TOCActivity extends FlipboardActivity {
    /**
     * Created in onResume only when the user has no user state; the same instance is kept so
     * onPause can remove it from the user.
     */
    private Observer<User, User$Message, Object> userObserver;
    TOCView tocView;
    private boolean firstResume = true;

    /**
     * Drops the TOC view and swaps in an empty View; several methods below check tocView for null
     * before using it.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.tocView = null;
        setContentView(new View(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.interceptTouches = false;
        super.onCreate(savedInstanceState);
        // When super.onCreate has already finished the activity, nothing here runs and no view is
        // built.
        if (!isFinishing()) {
            User user = FlipboardManager.instance.user;
            // A null list, or one holding zero or one section, counts as an empty TOC.
            if (user.sections == null || user.sections.size() <= 1) {
                try {
                    // Separates a TOC the user cleared on purpose, which is only logged and left
                    // empty, from one that is empty for any other reason, which is refilled from
                    // the first-launch config starting at position 0.
                    boolean hasRemovedSection = User.hasRemovedSection();
                    if (!hasRemovedSection) {
                        FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "TOC_no_sections", 1);
                        Log.mainLog.warn("Have to load default TOC, because it's empty.", new Object[0]);
                        user.addFirstRunSections(FlipboardManager.instance.loadFirstLaunchConfig(), 0, UsageEvent.FollowFrom.sstream_default);
                    } else {
                        FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "TOC_user_removed_all", 1);
                        Log.mainLog.warn("User removed all TOC tiles", new Object[0]);
                    }
                } catch (IOException e) {
                    // If the config can't be read, the TOC stays empty and creation goes on.
                    Log.mainLog.error("unable to load first launch file to add default sections to empty TOC");
                }
            }
            Intent intent = getIntent();
            // The default is true, so a missing preference also diverts to FirstRunActivity;
            // REORDER_TO_FRONT brings an existing instance forward, and this activity finishes
            // before building any view.
            if (FlipboardManager.instance.preferences.getBoolean("do_first_launch", true)) {
                Intent i = new Intent(this, FirstRunActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                finish();
                return;
            }
            handleIntent(intent);
            // The "page" extra picks the starting TOC page, defaulting to 0.
            int page = intent.getIntExtra("page", 0);
            int tileCount = user.sections.size();
            this.tocView = new TOCView(this);
            this.tocView.setCurrentViewIndex(page);
            setContentView(this.tocView);
            if (user.isLoggedIn() && !user.hasUserState()) {
                // Logged-in users who have no user state fetch it now, with no callback.
                user.addSyncObserver(null);
            }
            FlipboardWidgetManager.getInstance().updateWidgets(false);
            // Creating the network observer twice on one instance throws instead of replacing the
            // first.
            if (this.networkObserver != null) {
                throw new IllegalStateException("Network observer already created for: " + String.valueOf(getClass()));
            }
            this.networkObserver = createNetworkObserver();
            // The hidden launcher icon check runs only when readDefaultBoolean returns false and
            // the device is on Wi-Fi.
            if (!AndroidUtil.readDefaultBoolean()) {
                if (NetworkManager.sharedInstance.isOnWifi()) {
                    checkHiddenLauncherIconUpgrade();
                }
            }
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Shared by onCreate and onNewIntent, so an intent delivered to a running instance gets the
     * same handling: a "selection_path" extra opens the content drawer at that path, and a
     * "launch_from" value of "widget" logs the widget tap and hides the widget logo hint.
     */
    private void handleIntent(Intent intent) {
        if (intent.getStringExtra("selection_path") != null) {
            ContentDrawerActivity.openSelectionPath(this, intent.getStringExtra("selection_path"));
        }
        String launchFrom = intent.getStringExtra("launch_from");
        if (launchFrom != null && launchFrom.equals("widget")) {
            FlipboardWidgetManager.logWidgetTap(intent, null, null, null);
            FlipboardManager.instance.hideWidgetLogoHint();
        }
    }

    protected void onResume() {
        super.onResume();
        final FlipboardManager flipboard = this.flipboardManager;
        User user = flipboard.user;
        // The observer's only reaction is an error toast on SYNC_FAILED; all other messages are
        // ignored.
        if (!user.hasUserState()) {
            this.userObserver = new Observer<User, User$Message, Object>() {
                @Override
                public final void notify(User sender, User$Message message, Object arg) {
                    switch (message) {
                        case SYNC_FAILED:
                            FLToast.showError(TOCActivity.this, TOCActivity.this.getResources().getString(R.string.toast_sync_error));
                            break;
                        default:
                            break;
                    }
                }
            };
            user.addObserver(this.userObserver);
        }
        flipboard.user.clearPendingSections();
        // Keeps the sections of the page on screen and releases the hidden ones outside it;
        // visible sections are reset instead. For example, a page holding positions 8 to 11 gives
        // start 8 and end 11, so a hidden section at 12 is released and one at 9 is kept. With no
        // valid page, start and end stay -1 and every hidden section not at position -1 is
        // released; in tvMode every hidden section is released.
        flipboard.runInBackground("TOCActivity:onResume", new Runnable() {
            public void run() {
                int start = -1;
                int end = -1;
                // Read once into a local, because this runs off the main thread and
                // onDetachedFromWindow can set the field to null.
                TOCView tocView = TOCActivity.this.tocView;
                if (tocView != null && tocView.getPages() != null && tocView.getCurrentViewIndex() < tocView.getPages().size() && tocView.getCurrentViewIndex() >= 0) {
                    TOCPage currentPage = (TOCPage) tocView.getPages().get(tocView.getCurrentViewIndex());
                    if (currentPage.getSections().size() > 0) {
                        start = ((Section) currentPage.getSections().get(0)).position;
                        end = ((Section) currentPage.getSections().get(currentPage.getSections().size() - 1)).position;
                    }
                }
                for (Section section : flipboard.user.sections) {
                    if (section.visibleToUser) {
                        section.reset();
                    } else if (FlipboardApplication.instance.tvMode || section.position < start || section.position > end) {
                        section.releaseIfUnused();
                    }
                }
            }
        });
        this.flipboardManager.maybeShowPrompts(this);
        postDelayedActionDefault();
        if (this.firstResume) {
            refreshIfStale();
            this.firstResume = false;
        } else {
            refreshIfStale();
        }
        // Every page's no-internet view is updated from the current network state on each resume.
        boolean isNetworkUsable = NetworkManager.sharedInstance.isUsable();
        for (TOCPage page : this.tocView.getPages()) {
            page.updateNoInternetView(isNetworkUsable);
        }
    }

    /**
     * Does nothing when no requests can be sent. With user state and not on on-demand mobile, user
     * info is refetched once the last fetch is at least 120000 ms old; on success, a full refresh
     * follows only if the last refresh is at least 600000 ms older than the time taken before the
     * request. For example, info fetched 3 minutes ago and a refresh 5 minutes ago give a refetch,
     * no refresh, and a cleared refreshing state. A failure leaves the refreshing state as it is.
     */
    private void refreshIfStale() {
        if (NetworkManager.sharedInstance.canSendRequests()) {
            final User user = this.flipboardManager.user;
            final long currentTimeMillis = System.currentTimeMillis();
            if (user.hasUserState() && !NetworkManager.sharedInstance.isOnDemandMobile() && currentTimeMillis - user.lastUserInfoTime >= ((long) 120000)) {
                user.fetchUserInfo(new Flap$TypedResultObserver<Void>() {
                    public final void notifySuccess(Void result) {
                        // The checks are repeated here because the user state and network type can
                        // change while the request is pending.
                        if (user.hasUserState() && !NetworkManager.sharedInstance.isOnDemandMobile() && currentTimeMillis - user.lastRefreshTime >= ((long) 600000)) {
                            user.refresh(false);
                        } else if (TOCActivity.this.tocView != null) {
                            TOCActivity.this.tocView.setRefreshing(false);
                        }
                    }

                    public final void notifyFailure(String msg) {
                    }
                });
            } else if (this.tocView != null) {
                this.tocView.setRefreshing(false);
            }
        }
    }

    /**
     * Removing the observer here lets the next onResume add a fresh one without registering it
     * twice.
     */
    protected void onPause() {
        if (this.tocView != null && this.tocView.isEditing()) {
            this.tocView.stopEditing();
        }
        if (this.userObserver != null) {
            this.flipboardManager.user.removeObserver(this.userObserver);
            this.userObserver = null;
        }
        super.onPause();
    }

    /**
     * The saved "flip_position" is put back by onRestoreInstanceState, which runs after onCreate
     * and so overrides the "page" extra.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("flip_position", this.tocView.getCurrentViewIndex());
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("flip_position")) {
            this.tocView.setCurrentViewIndex(savedInstanceState.getInt("flip_position"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Click handler for the refresh button; besides refreshing, it records the action for the hint
     * system.
     */
    public void refreshClicked(View view) {
        refresh();
        HintManager.instance.recordAction("tocRefreshButtonPressed");
    }

    /**
     * Forces a user refresh when the network is usable and shows a no-network toast otherwise; in
     * both cases the TOC view leaves editing.
     */
    public final void refresh() {
        User user = this.flipboardManager.user;
        if (NetworkManager.sharedInstance.isUsable()) {
            user.refresh(true);
        } else {
            FLToast.showError(this, getResources().getString(R.string.toast_no_network_title));
        }
        if (this.tocView.isEditing()) {
            this.tocView.stopEditing();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sync:
                // Syncs every section the user follows.
                new SyncJob(this, FlipboardManager.instance.user.sections).perform();
                break;
            case R.id.menu_clear_cache:
                // A progress dialog stays up while the cache is cleared on a background thread,
                // then the app restarts into a new TOCActivity.
                final FLProgressDialog dialog = new FLProgressDialog(this, R.string.clearing_cache);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        TOCActivity.this.dismissDialogSafely(dialog);
                    }
                });
                dialog.show();
                FlipboardManager.instance.runInBackground("TOCActivity:onOptionsItemSelected", new Runnable() {
                    public void run() {
                        NetworkManager.sharedInstance.refreshNetworkStatusPaused();
                        DownloadManager.instance.clearCache(true);
                        TOCActivity.this.dismissDialogSafely(dialog);
                        FlipboardApplication.restartApp(TOCActivity.this, new Intent(TOCActivity.this, TOCActivity.class));
                    }
                });
                break;
            case R.id.menu_settings:
                if (this.tocView.isEditing()) {
                    this.tocView.stopEditing();
                    // When the TOC view was editing, Settings opens 350 ms after editing stops, through
                    // the shared timer; otherwise it opens at once.
                    this.flipboardManager.sharedTimer.schedule(new TimerTask() {
                        public void run() {
                            TOCActivity.this.startActivity(new Intent(TOCActivity.this, SettingsActivity.class));
                        }
                    }, 350);
                } else {
                    startActivity(new Intent(this, SettingsActivity.class));
                }
                HintManager.instance.recordAction("tocSettingsButtonPressed");
                break;
            case R.id.menu_compose:
                startActivity(new Intent(this, ComposeActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The first back press ends the TOC view's editing; only when it is not editing does back leave the
     * activity.
     */
    public void onBackPressed() {
        if (this.tocView.isEditing()) {
            this.tocView.stopEditing();
        } else {
            super.onBackPressed();
        }
    }

    public void onPageClicked(View v) {
        if (this.tocView.isEditing()) {
            this.tocView.stopEditing();
        }
    }

    public void openContentDrawer(View v) {
        ContentDrawerActivity.openContentDrawer(this);
    }

    public void openContentDrawerOnAccount(View v) {
        ContentDrawerActivity.openContentDrawerOnAccount(this);
    }

    /**
     * Does the same as openContentDrawerOnAccount.
     */
    public void onAccountClicked(View v) {
        ContentDrawerActivity.openContentDrawerOnAccount(this);
    }

    @Override
    public final String getScreenName() {
        return "toc";
    }

    /**
     * On reconnect, applies the same staleness check that onResume uses.
     */
    @Override
    protected final void handleNetworkReconnect() {
        refreshIfStale();
    }
}
