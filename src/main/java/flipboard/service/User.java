/*
 * Holds one account's client-side state: the ordered section list with a pinned cover section at
 * position 0, the linked service accounts, the magazines, and a UserState that is mirrored to the
 * server. Local changes go through pushUserState, which applies a change object under syncLock,
 * snapshots the sections into pendingState and arms a timer that uploads it. Server state arrives
 * through addSyncObserver and syncUserState, which reconcile the local sections against the
 * server's list. Storage goes through the manager's database accessors with handler objects, and
 * listeners hear about changes as User$Message values. The uid "0" marks a logged-out user, whose
 * user state is neither saved nor pushed.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.squareup.otto.Bus;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.NetworkManager;
import flipboard.io.SectionDataCache;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.TocSection;
import flipboard.model.UserService;
import flipboard.model.UserState;
import flipboard.model.UserState$MutedAuthor;
import flipboard.usage.FlipboardUsageManager;


import flipboard.usage.UsageEvent;
import flipboard.usage.UsageV2MigrationHelper;
import flipboard.util.Callback;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import rx.schedulers.Schedulers;

/** stores all user information, sections, etc. */
public class User extends Observable<User, User$Message, Object> implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Log log = Log.getLogger("service");

    public final FlipboardManager manager = FlipboardManager.instance;
    public String uid;
    /**
     * sortSections replaces this list with a new instance, so a caller holding the old reference
     * keeps seeing the old order; the copy-on-write type lets callers iterate while sections are
     * added or removed.
     */
    public List<Section> sections = new CopyOnWriteArrayList(); // not null
    public List<Section> extraSections = new CopyOnWriteArrayList(); // not null
    /**
     * Searched before sections by findSectionByRemoteId, so a pending section shadows a followed
     * one with the same id.
     */
    public List<Section> pendingSections = new ArrayList(5);
    /**
     * updateAccounts matches these keys against "service:userid" strings, so entries are expected
     * to be keyed that way.
     */
    public final Map<String, Account> accounts = new ConcurrentHashMap(30);
    public UserState userState;
    public Section coverSection;
    /**
     * A null value means not yet loaded; getMagazines and findMagazineAndLoad start a load when
     * they see null.
     */
    public List<Magazine> magazines = null;
    public List<Magazine> contributorMagazines;
    /**
     * Read by refreshIfStale and by the ten-minute stale check in loadSections.
     */
    public long lastRefreshTime;
    public long lastUserInfoTime;

    /**
     * Attached to every section that insertSection adds.
     */
    final Observer<Section, Section$Message, Object> sectionObserver;
    public int counter = 0;
    /** Notifications is stored as a fake section. */
    Section notificationsSection;

    // guards pendingState and syncTask
    Object syncLock = new Object();
    /**
     * Snapshot built by pushUserState and uploaded when syncTask fires; cleared through
     * clearPendingState.
     */
    UserState pendingState;
    /**
     * Set on each accepted push and reset to 0 when syncUserState adopts a server state.
     */
    long lastSyncTime;
    /**
     * True only while syncUserState reconciles sections, and pushUserState refuses to queue an
     * upload while it is set, so the server's own state is not sent back to it.
     */
    private boolean syncingSections;

    /**
     * 0 means no fetch is running; loadMagazines moves it to 2 with a compare-and-set, so only one
     * pair of magazine requests starts at a time.
     */
    AtomicInteger magazineLoadState = new AtomicInteger();

    /**
     * Mirrors the "show_status_updates" preference; kept current by onSharedPreferenceChanged and
     * read by isItemMuted.
     */
    private boolean showStatusUpdates;

    public final Bus bus = new Bus();

    /**
     * Static helpers like this one give the helper classes access to User's fields; this one
     * pushes the given state with an observer that receives both the user and that state.
     */
    static void uploadUserState(User user, UserState state) {
        Flap flap = FlipboardManager.instance.getFlap();
        new Flap$UserStateRequest(flap, user).pushState(state, new UserStatePushObserver(user, state));
    }

    static void reportSyncState(User user, User$Message message) {
        user.updateSyncState(message);
    }

    static TimerTask clearSyncTask(User user) {
        user.syncTask = null;
        return null;
    }

    static UserState clearPendingState(User user) {
        user.pendingState = null;
        return null;
    }

    /**
     * Fresh lists are handed to the handler and then installed, replacing both magazine fields at
     * once.
     */
    static void loadMagazinesFromDatabase(User user) {
        ArrayList<Magazine> loadedMagazines = new ArrayList<>();
        ArrayList<Magazine> loadedContributorMagazines = new ArrayList<>();
        user.manager.accessDatabase("magazines", new LoadMagazinesHandler(user, loadedContributorMagazines, loadedMagazines));
        user.magazines = loadedMagazines;
        user.contributorMagazines = loadedContributorMagazines;
    }

    /**
     * Order matters: uid comes first so isLoggedIn works, the state row is ensured before it is
     * read, and syncState is set last from whatever state was loaded.
     */
    public User(String uid) {
        this.uid = uid;
        sectionObserver = new UserSectionObserver(this);
        loadUserState();
        if (isLoggedIn()) {
            manager.accessDatabaseTable("userstate", true, new UserStateReader(this));
            // Push defaults need a loaded state, so they are skipped when the table had no state.
            if (userState != null) {
                manager.ensurePushDefaults(this);
            }
        }
        manager.accessDatabaseTable("accounts", true, new LoadAccountsHandler(this));
        // Magazines are read on a background task so the constructor does not wait for them.
        FlipboardManager.instance.runInBackground("User:loadMagazines", new MagazinesChangedTask(this));
        loadSections();
        SharedPreferences preferences = manager.preferences;
        showStatusUpdates = preferences.getBoolean("show_status_updates", true);
        // Keeps showStatusUpdates in step with later preference edits.
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Any value other than SYNC_STARTED makes the first addSyncObserver call start a fetch,
        // whichever of the two is chosen here.
        syncState = hasUserState() ? User$Message.SYNC_SUCCEEDED : User$Message.SYNC_FAILED;
        if (!hasNoFlipboardAccount()) {
            createNotificationsSection();
        }
        // The flag is written before the task is scheduled, so the cleanup runs at most once per
        // preferences store even if the task later fails.
        if (!preferences.getBoolean("has_cleared_old_item_storage", false)) {
            preferences.edit().putBoolean("has_cleared_old_item_storage", true).apply();
            FlipboardManager.instance.runInBackground("User:clearOldItemStorage", new UserClearOldItemStorageTask(this));
        }
    }

    @Override
    public void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, String key) {
        if (key.equals("show_status_updates")) {
            showStatusUpdates = sharedPreferences.getBoolean("show_status_updates", true);
        }
    }

    /**
     * Returns true unless the locale string, the language and the country each appear in their
     * configured list; a null list lets its check pass. Example: default locale en_US with lists
     * [en_US], [en] and [GB] fails at the country step, so the method returns true. With all three
     * lists null it returns false.
     */
    public static boolean isNotTopicLocale() {
        List<String> LocalesToIgnoreTopics = FlipboardManager.instance.getSettings().TopicLocales;
        List<String> LanguagesToIgnoreTopics = FlipboardManager.instance.getSettings().TopicLanguageCodes;
        List<String> CountriesToIgnoreTopics = FlipboardManager.instance.getSettings().TopicCountryCodes;

        boolean topicLocale = true;
        String currentLocaleString = java.util.Locale.getDefault().toString();
        if (LocalesToIgnoreTopics != null && currentLocaleString != null) {
            topicLocale = LocalesToIgnoreTopics.contains(currentLocaleString);
        }
        String currentLanguage = Locale.getDefault().getLanguage();
        if (topicLocale && LanguagesToIgnoreTopics != null && currentLanguage != null) {
            topicLocale = LanguagesToIgnoreTopics.contains(currentLanguage);
        }
        String currentCountry = Locale.getDefault().getCountry();
        if (topicLocale && CountriesToIgnoreTopics != null && currentCountry != null) {
            topicLocale = topicLocale && CountriesToIgnoreTopics.contains(currentCountry);
        }
        return !topicLocale;
    }

    /**
     * Only a logged-out user can take a new uid; a logged-in user may receive only its current
     * uid, which changes nothing, and "0" is always rejected.
     */
    public final void setUid(String uid) {
        if (uid.equals("0")) {
            throw new IllegalArgumentException("cannot set a user's uid to 0");
        }
        if (isLoggedIn()) {
            if (!this.uid.equals(uid)) {
                throw new IllegalArgumentException(Format.format("warning new uid doesn't match existing: %s vs %s", uid, this.uid));
            }

        } else {
            // The uid is assigned before the steps below because loadUserState and saveUserState
            // do nothing while isLoggedIn is false.
            this.uid = uid;
            // Rewrites the stored section rows under the new uid before the manager switches to
            // this user.
            manager.accessDatabaseTable("sections", true, new UserSectionUidUpdater(this, uid));
            manager.switchUser(this);
            loadUserState();
            saveUserState();
            createNotificationsSection();
            refreshUnreadCounts();
        }
    }

    private void createNotificationsSection() {
        // The flag below is what marks this section as the notifications section.
        notificationsSection = new Section("auth/flipboard/curator%2Fnotifications", null, null, null, false);
        notificationsSection.isNotificationsSection = true;
    }

    /**
     * Returns true if there is no flipboard account.
     */
    public final boolean hasNoFlipboardAccount() {
        return getAccount("flipboard") == null;
    }

    /**
     * Returns false for the local user uid "0", true otherwise.
     */
    public final boolean isLoggedIn() {
        return !uid.equals("0");
    }

    /**
     * Created lazily; returns null while logged out or when getAccount("flipboard") finds nothing.
     */
    public final Section getNotificationsSection() {
        if (isLoggedIn() && !hasNoFlipboardAccount()) {
            if (notificationsSection == null) {
                createNotificationsSection();
            }
            return notificationsSection;
        } else {
            return null;
        }
    }

    /**
     * Requests unread counts only when a notifications section exists, passing the manager's
     * current user to the request.
     */
    public final void refreshUnreadCounts() {
        if (getNotificationsSection() != null) {
            new Flap$UnreadCountRequest(FlipboardManager.instance, FlipboardManager.instance.user).fetch("flipboard", new UnreadCountsObserver(this));
        }
    }

    public final boolean hasUserState() {
        return userState != null;
    }

    /**
     * Linear scan over the accounts map; if two accounts share a service, whichever the map yields
     * first is returned.
     */
    public final Account getAccount(String service) {
        for (Account account : accounts.values()) {
            if (account.getService().equals(service)) {
                return account;
            }
        }
        return null;
    }

    public final boolean hasAccount(String service) {
        return getAccount(service) != null;
    }

    /**
     * Builds the set of "service:userid" keys the server still reports, removes every local
     * account whose key is not in it, then saves each reported account again. Example: local keys
     * a:1 and b:2 with only a:1 reported remove b:2 and re-save a:1.
     */
    public final void updateAccounts(List<UserService> userServices, List<UserService> oauthServices) {
        Set<String> servicesToKeep = new HashSet(30);
        if (userServices != null) {
            for (UserService userService : userServices) {
                servicesToKeep.add(userService.service + ":" + userService.userid);
            }
        }
        if (oauthServices != null) {
            for (UserService userService : oauthServices) {
                servicesToKeep.add(userService.service + ":" + userService.userid);
            }
        }
        List<Account> invalidAccounts = new ArrayList<Account>(accounts.size());
        for (Map.Entry<String, Account> service : accounts.entrySet()) {
            if (!servicesToKeep.contains(service.getKey())) {
                invalidAccounts.add(service.getValue());
            }
        }
        removeAccounts(invalidAccounts);

        if (userServices != null) {
            for (UserService service : userServices) {
                addAccount(new Account(service));
            }
        }
        if (oauthServices != null) {
            for (UserService service : oauthServices) {
                // Accounts from the second list are built with the extra flag set to true, the
                // first list's without it.
                addAccount(new Account(service, true));
            }
        }
    }

    /**
     * Falls back to the same id with the "auth/" prefix toggled: "auth/x" is retried as "x", and
     * "x" as "auth/x".
     */
    public final Section getSectionByRemoteId(String remoteId) {
        Section result;
        if (remoteId == null) {
            return null;
        }

        result = findSectionByRemoteId(remoteId);
        if (result == null) {
            String alternativeRemoteId;
            if (remoteId.startsWith("auth/")) {
                alternativeRemoteId = remoteId.substring(5);
            } else {
                alternativeRemoteId = "auth/" + remoteId;
            }
            result = findSectionByRemoteId(alternativeRemoteId);
        }
        return result;
    }

    /**
     * @return The section with {@code remoteId} or null, if no such section exists.
     */
    private Section findSectionByRemoteId(String remoteId) {
        // A section matches on either its remote id or its unread remote id.
        if (remoteId != null) {
            for (Section s : pendingSections) {
                if (remoteId.equals(s.tocSection.remoteid) || remoteId.equals(s.tocSection.unreadRemoteid)) {
                    return s;
                }
            }
            for (Section s : sections) {
                if (remoteId.equals(s.tocSection.remoteid) || remoteId.equals(s.tocSection.unreadRemoteid)) {
                    return s;
                }
            }
        }
        return null;
    }

    public final void addAccount(Account account) {
        manager.accessDatabaseTable("accounts", true, new SaveAccountHandler(this, account));
    }

    public final void removeAccounts(List<Account> accountsToRemove) {
        manager.accessDatabaseTable("accounts", true, new RemoveAccountsHandler(this, accountsToRemove));
    }

    /**
     * Visits only private sections of the given service, followed sections first and then pending
     * ones.
     */
    private void forEachServiceSection(String service, final Callback<Section> callback) {
        for (Section s : sections) {
            if (s.tocSection._private && service.equals(s.tocSection.service)) {
                callback.call(s);
            }
        }
        for (Section s : pendingSections) {
            if (s.tocSection._private && service.equals(s.tocSection.service)) {
                callback.call(s);
            }
        }
    }

    /**
     * The callback splits the service's sections in two: pending ones are just dropped from
     * pendingSections, the rest go through removeSection so the user state is updated.
     */
    public final void removeSectionsForService(String service) {
        List<Section> pendingRemoveSections = new ArrayList();
        List<Section> sectionsForAPI = new ArrayList();
        forEachServiceSection(service, new SectionPartitionCallback(this, pendingRemoveSections, sectionsForAPI));
        for (Section pendingRemoveSection : pendingRemoveSections) {
            pendingSections.remove(pendingRemoveSection);
        }
        for (Section sectionForAPI : sectionsForAPI) {
            removeSection(sectionForAPI);
        }
    }

    /**
     * The change object runs before any check, so it takes effect even when the push is refused.
     * Returns false when logged out, while syncing sections, when the change reports failure, or
     * with one section or fewer.
     */
    public final boolean pushUserState(User$StateChanger stateChanger) {
        synchronized (syncLock) {
            // A null changer counts as a successful change, which lets callers push the current
            // sections unchanged.
            boolean result = stateChanger == null || stateChanger.apply();
            if (!isLoggedIn()) {
                return false;
            } else if (syncingSections || !result) {
                return false;
            } else if (sections.size() <= 1) {
                log.warn("not sync'ng after state change: there's only %d sections on client!", sections.size());
                return false;
            }

            // The snapshot copies the current state, then appends every section except the cover
            // in list order, so the server receives the present ordering.
            pendingState = new UserState(userState);
            lastSyncTime = System.currentTimeMillis();
            for (Section s : sections) {
                if (s != coverSection) {
                    pendingState.addSection(s.tocSection);
                }
            }

            // Offline, the change is kept in pendingState and reported as accepted, but no timer
            // is armed and the userstate table is not flagged.
            if (!NetworkManager.sharedInstance.isUsable()) {
                return true;
            }
            // Re-arming cancels the previous timer, so several changes within five seconds
            // collapse into one upload.
            scheduleSync(5 * 1000);

        }
        // Runs after syncLock is released so the database work does not hold the lock.
        manager.accessDatabaseTable("userstate", true, new SyncNeededHandler(this));
        return true;
    }

    TimerTask syncTask;

    /**
     * Cancels any armed timer and arms a new one only if pendingState is set; with no pending
     * state it just leaves nothing scheduled.
     */
    final void scheduleSync(long msInFuture) {
        synchronized (syncLock) {
            if (syncTask != null) {
                syncTask.cancel();
            }
            if (pendingState != null) {
                syncTask = new UserSyncTask(this);

                manager.sharedTimer.schedule(syncTask, msInFuture);
            }
        }
    }

    private User$Message syncState;

    /**
     * The observer is registered normally and also kept in pendingObservers, so updateSyncState
     * drops it after the next success or failure. Logged out, it fails at once; if a sync is
     * already running the observer just waits; otherwise a fetch starts from the current revision,
     * or -1 without a state.
     */
    public final void addSyncObserver(Observer<User, User$Message, Object> observer) {
        Flap flap = FlipboardManager.instance.getFlap();
        if (observer != null) {
            synchronized (pendingObservers) {
                pendingObservers.add(observer);
                addObserver(observer);
            }
        }

        if (!isLoggedIn()) {
            updateSyncState(User$Message.SYNC_FAILED);
        } else {
            switch (syncState) {
                case SYNC_STARTED:
                    // ignore, wait for sync to finish.
                    break;

                default:
                    updateSyncState(User$Message.SYNC_STARTED);
                    int syncRevision = userState == null ? -1 : userState.getRevision();
                    new Flap$UserStateRequest(flap, this).fetchState(syncRevision, new UserStateFetchObserver(this));
                    break;
            }
        }
    }

    /**
     * Does nothing offline or while the feed is frozen; otherwise marks every non-placeholder
     * section for update, records the refresh time and notifies the manager.
     */
    public final void refresh(boolean userActivated) {
        if (NetworkManager.sharedInstance.isUsable()) {
            if (manager.isFeedFrozen()) {
                return;
            }
            for (Section section : sections) {
                if (!section.meta.isPlaceHolder) {
                    section.needsUpdate = true;
                }
            }
            updateLastRefreshTime();
            manager.notifySectionsNeedUpdate(userActivated);
        }
    }

    /**
     * Requests only the cover section. Example: with staleTime 60000 and a last refresh 90 seconds
     * ago it sends the request, if the network is usable, the feed is not frozen and the
     * connection is not on-demand mobile.
     */
    public final boolean refreshIfStale(long staleTime) {
        boolean result = false;
        long time = System.currentTimeMillis();
        if (time - lastRefreshTime >= staleTime && NetworkManager.sharedInstance.isUsable() && !manager.isFeedFrozen()
                && !NetworkManager.sharedInstance.isOnDemandMobile()) {
            Flap$UpdateRequest req = manager.getFlap().createUpdateRequest(this, false);
            req.addSection(coverSection, null, null);
            req.enqueue();
            updateLastRefreshTime();
            result = true;
        }
        return result;
    }

    /**
     * Also writes the new time to the userstate table.
     */
    public final void updateLastRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
        manager.accessDatabaseTable("userstate", true, new UserLastRefreshTimeWriter(this));
    }

    /**
     * The time is recorded before the request, so it marks the attempt rather than the answer; the
     * request runs on the io scheduler and both outcomes reach the given observer.
     */
    public final void fetchUserInfo(Flap$TypedResultObserver observer) {
        lastUserInfoTime = System.currentTimeMillis();
        rx.Observable observable = FlapClient.getNetwork().userInfo(getRevision()).subscribeOn(Schedulers.io());
        observable.subscribe(new UserInfoSuccessAction(this, observer), new UserInfoErrorAction(this, observer));
    }

    /**
     * Sync observers that are removed again once a sync ends.
     */
    private ArrayList<Observer<User, User$Message, Object>> pendingObservers = new ArrayList();
    /**
     * All observers hear the new state first; only the two end states then detach the one-shot
     * observers, so SYNC_STARTED keeps them attached.
     */
    private void updateSyncState(User$Message state) {
        this.syncState = state;
        notifyObservers(state, null);
        switch (state) {
            case SYNC_FAILED:
            case SYNC_SUCCEEDED:
                synchronized (pendingObservers) {
                    for (Observer<User, User$Message, Object> pendingObserver : pendingObservers) {
                        removeObserver(pendingObserver);
                    }
                    pendingObservers.clear();
                }
                break;
            default:
                break;
        }
    }

    private void loadUserState() {
        if (isLoggedIn()) {
            manager.accessDatabaseTable("userstate", true, new UserStateRowCreator(this));
        }
    }

    final void saveUserState() {
        if (isLoggedIn()) {
            manager.accessDatabaseTable("userstate", true, new UserStateWriter(this));
        }
    }

    /**
     * -1 stands for no loaded state, which is also the revision sent when fetching without one.
     */
    final int getRevision() {
        return userState == null ? -1 : userState.getRevision();
    }

    /**
     * With a null account, any placeholder whose service now has an account becomes a real section
     * due for update; with an account, that service's private sections are marked for update. The
     * manager is notified once at most.
     */
    final void updateSectionsForAccount(Account account) {
        boolean sectionsChanged = false;
        for (Section section : sections) {
            if (account == null) {
                if (section.meta.isPlaceHolder && hasAccount(section.tocSection.service)) {
                    section.setPlaceHolder(false);
                    section.needsUpdate = true;
                    sectionsChanged = true;
                }
            } else {
                if (section.tocSection._private && section.tocSection.service.equals(account.getService())) {
                    section.needsUpdate = true;
                    sectionsChanged = true;
                }
            }
        }
        if (sectionsChanged) {
            manager.notifySectionsNeedUpdate(false);
        }
    }

    /**
     * A null state or an empty section list is only counted as a metric. A matching revision
     * refreshes placeholders only. An unmodified state with a lower revision copies just the
     * revision number. Any other state replaces the local one and the sections are reconciled
     * against it.
     */
    final void syncUserState(UserState newState) {
        if (newState.state == null) {
            FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "invalid_state_in_syncUserState_pre", 1);
        } else {
            int currentRevision = getRevision();
            if (newState.getRevision() == currentRevision) {
                updateSectionsForAccount((Account)null);
                return;
            } else if (newState.state.unmodified && newState.getRevision() < currentRevision) {
                FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "syncUserState_unmodified_but_different_revision", 1);
                userState.state.revision = newState.state.revision;
                return;
            } else if (newState.state.data == null || newState.state.data.tocSections == null || newState.state.data.tocSections.isEmpty()) {
                FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "invalid_state_in_syncUserState_post", 1);
                return;
            } else {
                userState = newState;
                // Resetting lastSyncTime marks the adopted state as the latest known.
                lastSyncTime = 0;
                saveUserState();
                Set<String> seenRemoteIds = new HashSet();
                for (TocSection s : newState.state.data.tocSections) {
                    seenRemoteIds.add(s.remoteid);
                }
                if (seenRemoteIds.size() == 0) {
                    // defense against completely empty sync
                    log.warn("refusing to nuke all my sections on a user sync: %s", newState);
                } else {
                    // While this is set, change objects from removeSectionInternal and
                    // insertSection still run, but pushUserState returns false and nothing is
                    // queued for upload.
                    this.syncingSections = true;
                    FlipboardManager flipboardManager = FlipboardManager.instance;
                    try {
                        boolean sectionsChanged = false;
                        boolean sectionAdded = false;
                        // iterate backwards so removals don't shift the sections still to be visited
                        for (int x = sections.size() - 1; x >= 0; x--) {
                            Section section = sections.get(x);
                            // Library sections are kept even when the server list lacks them.
                            if (!section.tocSection.isLibrarySection && !seenRemoteIds.contains(section.tocSection.remoteid) && !seenRemoteIds.contains(section.tocSection.remoteid)) {
                                removeSectionInternal(section, false, false, null);
                            }
                        }

                        // Numbering starts at 1 because the cover section keeps position 0.
                        int position = 1;

                        for (TocSection tocSection : newState.state.data.tocSections) {
                            Section newSection = new Section(tocSection);
                            // insertSection returns the existing section for a known remote id, so
                            // identity with newSection tells whether the section is new.
                            Section realSection = insertSection(newSection, -1, false, false, false, null);
                            boolean added = realSection == newSection;
                            sectionAdded |= added;

                            // Only a changed position is saved and causes a re-sort; e.g. a
                            // section stored at 4 that is third in the server list moves to 3.
                            if (realSection.position != position) {
                                realSection.position = position;
                                saveSection(realSection);
                                sectionsChanged = true;
                            }
                            // A new section whose id is a known service without an account becomes
                            // a placeholder; an existing placeholder whose account now exists
                            // becomes live and due for update.
                            if (added && flipboardManager.hasService(realSection.tocSection.remoteid) && !hasAccount(realSection.tocSection.remoteid)) {
                                realSection.setPlaceHolder(true);
                            } else if (!added && realSection.meta.isPlaceHolder && hasAccount(realSection.tocSection.remoteid)) {
                                realSection.setPlaceHolder(false);
                                realSection.needsUpdate = true;
                                sectionAdded = true;
                            } else if (added) {
                                realSection.needsUpdate = true;
                            }

                            position++;
                        }
                        // The user is passed as the argument when positions changed and null when
                        // sections were only added.
                        if (sectionsChanged) {
                            sortSections();
                            notifyObservers(User$Message.SECTIONS_CHANGED, this);
                        } else if (sectionAdded) {
                            notifyObservers(User$Message.SECTIONS_CHANGED, null);
                        }
                        if (sectionAdded) {
                            flipboardManager.notifySectionsNeedUpdate(false);
                            FlipboardManager.instance.requestSectionMetadata(sections);
                        }
                        flipboardManager.ensurePushDefaults(this);
                    } finally {
                        syncingSections = false;
                    }
                }
            }
        }
    }

    /**
     * 600000 ms is ten minutes; the loader gets this flag along with a list to collect sections
     * into.
     */
    private void loadSections() {
        final List<Section> sectionsToSave = new ArrayList();
        FlipboardManager flipboardManager = FlipboardManager.instance;
        final boolean enableStaleSectionsCoverCheck = System.currentTimeMillis() - lastRefreshTime >= 600000;

        flipboardManager.accessDatabaseTable("sections", true, new UserSectionsLoader(this, sectionsToSave, enableStaleSectionsCoverCheck));

        // If the loader did not find a cover section one is created, stored in the background and
        // marked for update.
        if (coverSection == null) {
            coverSection = new Section("auth/flipboard/coverstories", "Cover Stories", "", "", false);
            FlipboardManager.instance.runInBackground("User:loadSections", new UserCoverSectionAdder(this));
            coverSection.needsUpdate = true;
        }

        sortSections();
        // Forces the cover to the front and renumbers everything. Example: sorted positions A=1,
        // cover=2, B=3 become cover=0, A=1, B=2.
        if (coverSection.position != 0) {
            sections.remove(coverSection);
            sections.add(0, coverSection);
            int position = 0;
            for (Section section : sections) {
                section.position = position;
                position++;
            }
        }
        // When the loader collected any sections they are passed to the deleter, and the current
        // sections are pushed to the server.
        if (sectionsToSave.size() > 0) {
            flipboardManager.accessDatabase("sections", new UserOrphanedSectionsDeleter(this, sectionsToSave));
            pushUserState((User$StateChanger)null);
        }
        notifyObservers(User$Message.SECTIONS_CHANGED, this);
    }

    /**
     * Sorting an array copy and installing a new list avoids reordering the copy-on-write list in
     * place; lists of zero or one section are left as they are.
     */
    final void sortSections() {
        if (sections.size() > 1) {
            Section[] section = new Section[sections.size()];
            sections.toArray(section);
            Arrays.sort(section, new UserSectionPositionComparator(this));
            sections = new CopyOnWriteArrayList(section);
        }
    }

    public final void addPendingSection(Section section) {
        pendingSections.add(section);
    }

    public final void clearPendingSections() {
        pendingSections.clear();
    }

    /**
     * An already followed section is removed without updating the user state and re-added at its
     * old index. With no match the index ends equal to the list size, e.g. 3 with three sections,
     * so the section goes last.
     */
    public final Section followSection(Section section, UsageEvent.FollowFrom from) {
        Section oldSection = null;
        int oldSectionIndex = 0;
        for (Section localSection : sections) {
            if (localSection.sameRemoteId(section)) {
                oldSection = localSection;
                break;
            }
            oldSectionIndex++;
        }
        if (oldSection != null) {
            removeSectionInternal(oldSection, false, true, from);
        }
        return insertSection(section, oldSectionIndex, true, true, true, from);
    }

    public final Section addSection(Section section, boolean userAction, boolean saveToUserState, UsageEvent.FollowFrom from) {
        return insertSection(section, -1, true, userAction, saveToUserState, from);
    }

    /**
     * For a profile with a user id, a follow request is sent and the flag is set before the reply,
     * with the prior flag handed to the callback. The section is added whether or not it is a
     * profile.
     */
    public final Section followAuthor(Section section, UsageEvent.FollowFrom from) {
        if (section != null && section.isProfile()) {
            boolean wasFollowingAuthor = section.tocSection.isFollowingAuthor;
            if (section.tocSection.userid != null) {
                List<String> userids = Collections.singletonList(section.tocSection.userid);
                FlapClient.getNetwork().follow(userids, section.tocSection.service, null,
                        new UserFollowAuthorCallback(this, userids, section, section, wasFollowingAuthor, from));
            }
            section.tocSection.isFollowingAuthor = true;
            notifyObservers(User$Message.FOLLOWING_CHANGED, section);
        }
        return addSection(section, true, true, from);
    }

    /**
     * A section with a known remote id is never added twice; the existing one is returned and
     * nothing else happens.
     */
    private Section insertSection(Section newSection, int index, boolean userAction, boolean pushUserStateNow, boolean isUserActivated, UsageEvent.FollowFrom followFrom) {
        for (Section section : sections) {
            if (section.sameRemoteId(newSection)) {
                return section;
            }
        }

        pushUserState(new UserSectionInserter(this, newSection, index));
        // Checked before the row insert and cache save below, so it reflects items the section
        // already held.
        boolean hadCachedItems = newSection.items != null && newSection.items.size() > 0;

        manager.accessDatabaseTable("sections", true, new UserSectionRowInserter(this, newSection, pushUserStateNow, followFrom));
        SectionDataCache.saveItems(newSection);
        newSection.addObserver(sectionObserver);
        notifyObservers(User$Message.SECTION_ADDED, newSection);
        if (userAction) {
            // Passes the whole current list to removeSections, whose renumbering change decides
            // what if anything goes and which sends SECTIONS_CHANGED.
            removeSections(sections, isUserActivated);
        } else {
            if (isUserActivated) {
                notifyObservers(User$Message.SECTIONS_CHANGED, null);
            }
        }
        if (hadCachedItems) {
            newSection.markUpdated(false);
        }
        if (isUserActivated) {
            // Metadata is requested only once per section and only when it has content.
            if (!newSection.metadataRequested.get() && !newSection.isEmpty()) {
                FlipboardManager.instance.requestSectionMetadata(Collections.singletonList(newSection));
            }
        }
        return newSection;
    }

    /**
     * The first N preselected choices are skipped, N being the count argument, and the rest are
     * added. After the second choice entry, each default that is a known service is added as a
     * placeholder; lists with fewer than two entries never add them. Example: N=1 and preselected
     * P1, P2 skip P1 and add P2. Non-service defaults are appended at the end.
     */
    public final void addFirstRunSections(ConfigFirstLaunch configFirstLaunch, int changeToSocialFirstRunRandomizedNumberOfPreSelectedSections, UsageEvent.FollowFrom followFreom) {
        List<FirstRunSection> firstRunSections;
        // TV mode, or a config without a topic-picker list, falls back to the plain default
        // sections.
        if (FlipboardApplication.instance.tvMode || configFirstLaunch.TopicPickerDefaultSections == null) {
            firstRunSections = configFirstLaunch.DefaultSections;
        } else {
            // use topic-picker set for auto-follow
            firstRunSections = configFirstLaunch.TopicPickerDefaultSections;
        }
        int index = 0;
        for (FirstRunSection section : configFirstLaunch.SectionsToChooseFrom) {
            if (section.preselected) {
                if (changeToSocialFirstRunRandomizedNumberOfPreSelectedSections <= 0) {
                    Section newSection = new Section(section, section.title);
                    addSection(newSection, true, true, followFreom);
                    newSection.needsUpdate = true;
                } else changeToSocialFirstRunRandomizedNumberOfPreSelectedSections--;
            }
            index++;
            if (index == 2) {
                for (FirstRunSection firstRunSection : firstRunSections) {
                    if (FlipboardManager.instance.hasService(firstRunSection.remoteid)) {
                        Section newSection = new Section(firstRunSection.remoteid, firstRunSection.title, firstRunSection.remoteid, null, false);
                        newSection.setPlaceHolder(true);
                        addSection(newSection, true, true, followFreom);
                    }
                }
            }
        }

        for (FirstRunSection section : firstRunSections) {
            if (!FlipboardManager.instance.hasService(section.remoteid)) {
                Section newSection = new Section(section, section.title);
                addSection(newSection, true, true, followFreom);
                newSection.needsUpdate = true;
            }
        }
    }

    /**
     * Caches are cleared before the change that removes all sections is pushed.
     */
    public final void resetSections() {
        SectionDataCache.clearCaches();
        pushUserState(new UserAllSectionsRemover(this));
    }

    /**
     * The timestamp is taken at call time, not when the handler runs.
     */
    public final void saveSection(final Section section) {
        final long currentTimeMillis = System.currentTimeMillis();
        manager.accessDatabase("sections", new UserSectionRowUpdater(this, section, currentTimeMillis));
    }

    /**
     * With zeroIsCover, caller indexes skip the cover slot; e.g. 0 and 2 become 1 and 3. Negative
     * indexes are not shifted. Any move from or to index 0 is refused, so the cover cannot move.
     */
    public final boolean moveSection(int oldIndex, int newIndex, boolean zeroIsCover) {
        if (zeroIsCover) {
            if (oldIndex >= 0) {
                oldIndex++;
            }
            if (newIndex >= 0) {
                newIndex++;
            }
        }

        if (oldIndex == 0 || newIndex == 0) {
            return false;
        }
        FlipboardManager.instance.runInBackground("User:MoveSection", new UserSectionMoveTask(this, oldIndex, newIndex));
        return true;
    }

    /**
     * An empty list returns without notifying. The renumbering change fills removedSections; if it
     * stays empty, listeners hear only when saveToUserState is set; otherwise they hear at once
     * and positions are saved after one second.
     */
    public final void removeSections(List<Section> sections, boolean saveToUserState) {
        if (sections.size() == 0) {
            return;
        }

        final List<Section> removedSections = new ArrayList();
        pushUserState(new UserSectionRenumberer(this, sections, removedSections));
        if (removedSections.size() <= 0) {
            if (saveToUserState) {
                notifyObservers(User$Message.SECTIONS_CHANGED, null);
            }
            return;
        }
        notifyObservers(User$Message.SECTIONS_CHANGED, null);

        manager.postDelayedOnHandler(1000, new UserSectionPositionSaveTask(this, removedSections));
    }

    /**
     * The section is removed first; for a profile an unfollow is sent and the flag is cleared
     * before the reply, with the prior flag handed to the callback.
     */
    public final boolean unfollowAuthor(Section section, UsageEvent.FollowFrom from) {
        boolean result = removeSectionInternal(section, true, true, from);

        if (section.isProfile()) {
            boolean wasFollowingAuthor = section.tocSection.isFollowingAuthor;
            List<String> userids = Collections.singletonList(section.tocSection.userid);
            FlapClient.getNetwork().unfollow(userids, "flipboard", null, new UserUnfollowAuthorCallback(this, section, wasFollowingAuthor));
            section.tocSection.isFollowingAuthor = false;
            notifyObservers(User$Message.FOLLOWING_CHANGED, section);
        }
        return result;
    }

    public final boolean removeSection(final Section section) {
        return removeSectionInternal(section, true, true, null);
    }

    /**
     * Uses the prefix-toggling lookup, so ids with or without "auth/" both match.
     */
    public final boolean removeSectionByRemoteId(String remoteId) {
        boolean success = false;
        Section section = getSectionByRemoteId(remoteId);
        if (section != null) {
            success = removeSectionInternal(section, true, true, null);
        }
        return success;
    }

    /**
     * A null list is ignored and the old one kept.
     */
    public final void setMagazines(List<Magazine> newMagazines) {
        if (newMagazines != null) {
            magazines = newMagazines;
        }
    }

    /**
     * Replaces the first magazine with the same target in place; listeners are notified even when
     * none matched.
     */
    public final void updateMagazine(Magazine newMagazine) {
        for (int i = 0; i < magazines.size(); i++) {
            Magazine magazine = magazines.get(i);
            if (magazine.magazineTarget.equals(newMagazine.magazineTarget)) {
                magazines.remove(i);
                magazines.add(i, newMagazine);
                break;
            }
        }
        notifyObservers(User$Message.MAGAZINES_CHANGED, null);
    }

    /**
     * Ignored while magazines are not loaded, so a loaded list later will not contain it unless
     * the server returns it.
     */
    public final void addMagazine(Magazine magazine) {
        if (magazines != null) {
            magazines.add(0, magazine);
            notifyObservers(User$Message.MAGAZINES_CHANGED, null);
        }
    }

    public final Magazine findMagazine(String magazineTarget) {
        if (magazines != null) {
            for (Magazine magazine : magazines) {
                if (magazine.magazineTarget.equals(magazineTarget)) {
                    return magazine;
                }
            }
        }
        return null;
    }

    /**
     * The cover section is never removed. The database row, cached items and notifications are
     * handled only when pushUserState accepts the removal change; otherwise false is returned.
     */
    private boolean removeSectionInternal(final Section section, boolean updateUserState, boolean sendLocalNotification, UsageEvent.FollowFrom followFrom) {
        if (section != coverSection) {
            if (pushUserState(new UserSectionRemover(this, section, sendLocalNotification, followFrom))) {
                manager.accessDatabaseTable("sections", true, new UserSectionRowDeleter(this, section));
                SectionDataCache.clearItems(section);
                if (updateUserState) {
                    removeSections(sections, true);
                } else {
                    notifyObservers(User$Message.SECTIONS_CHANGED, null);
                }
                // This flag is what hasRemovedSection reads.
                FlipboardManager.instance.preferences.edit().putBoolean("user_has_removed_section", true).apply();
                // The unread count is zeroed before SECTION_REMOVED so listeners see it cleared.
                section.unreadCount = 0;
                notifyObservers(User$Message.SECTION_REMOVED, section);
                return true;
            }
        }
        return false;
    }

    /**
     * The usage event goes out first; the muted author is built from the item, its display name
     * taken from the item's subtitle, and scoped to the section's remote id or to null without a
     * section.
     */
    public final void muteAuthor(FeedItem item, Section fromSection) {
        UsageV2MigrationHelper.getSocialActionEvent(UsageEvent.EventCategory.social, UsageEvent.EventAction.mute, fromSection, item, null).submit();
        UserState$MutedAuthor authorToMute = new UserState$MutedAuthor();
        FeedItem pickedItem = item;
        authorToMute.authorID = pickedItem.userid;
        authorToMute.authorUsername = pickedItem.authorUsername;
        authorToMute.authorDisplayName = ItemDisplayUtil.getSubtitle(item);
        authorToMute.serviceName = pickedItem.service;
        String sectionRemoteId = fromSection != null ? fromSection.tocSection.remoteid : null;
        addMutedAuthors(Collections.singletonList(authorToMute), sectionRemoteId);
        notifyObservers(User$Message.MUTED_AUTHORS_CHANGED, null);
    }

    /**
     * Re-picks each section's top item so muted content drops out; this method sends no
     * notification itself.
     */
    public final void addMutedAuthors(final List<UserState$MutedAuthor> mutedAuthors, final String remoteId) {
        pushUserState(new UserMuteAuthorsChanger(this, mutedAuthors, remoteId));
        refreshSectionItems();
    }

    public final void unmuteAuthors(final List<UserState$MutedAuthor> mutedAuthors, final String remoteId) {
        pushUserState(new UnmuteAuthorsChanger(this, mutedAuthors, remoteId));
        refreshSectionItems();
        notifyObservers(User$Message.MUTED_AUTHORS_CHANGED, null);
    }

    /**
     * With status updates hidden, every "status" item counts as muted. Otherwise the item, its
     * primary item and its original are each checked for a muted author or a hidden source URL,
     * then the item's source domain against the muted domains.
     */
    public final boolean isItemMuted(FeedItem item, String remoteId) {
        if (showStatusUpdates || !item.type.equals("status")) {
            if (userState != null) {
                FeedItem[] feedItemList = new FeedItem[] { item, item.getPrimaryItem(), item.getOriginal() };
                for (FeedItem feedItem : feedItemList) {
                    UserState$MutedAuthor authorToCheck = new UserState$MutedAuthor();
                    authorToCheck.authorID = feedItem.userid;
                    authorToCheck.authorUsername = feedItem.authorUsername;
                    authorToCheck.authorDisplayName = feedItem.authorDisplayName;
                    authorToCheck.serviceName = feedItem.service;
                    if (userState.isAuthorMuted(authorToCheck, remoteId)) {
                        return true;
                    }

                    String url = feedItem.sourceURL;
                    if (url != null && userState.isHiddenURL(url)) {
                        return true;
                    }
                }

                if (item.sourceDomain != null && userState.state != null && userState.state.data != null) {
                    return userState.state.data.mutedSourceDomains.contains(item.sourceDomain);
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Items without a source URL cannot be hidden and are ignored.
     */
    public final void hideSourceURL(final FeedItem item) {
        String sourceURL = item.sourceURL;
        if (sourceURL != null) {
            pushUserState(new HideItemChanger(this, sourceURL, item));
        }
    }

    private void refreshSectionItems() {
        for (Section section : sections) {
            section.pickTocItem((Runnable) null);
        }
    }

    public final UserState copyUserState() {
        return new UserState(userState);
    }

    /**
     * Walks the manager's logged-in services in their order and returns the first that has an
     * account; null without a user state.
     */
    public final String getFirstAccountService() {
        if (userState == null) {
            return null;
        }
        for (ConfigService service : manager.loggedInServices) {
            Account account = getAccount(service.id);
            if (account != null) {
                return account.getService();
            }
        }
        return null;
    }

    /**
     * Returns null for services not from the server or not subscription-based; "needsSubscription"
     * without an account or subscription, "subscribed" with full access, and otherwise
     * "needsUpgrade".
     */
    public final String getSubscriptionStatus(String service) {
        ConfigService configService = FlipboardManager.instance.getConfigService(service);
        if (!configService.fromServer || !configService.isSubscriptionService) {
            return null;
        }
        Account account = getAccount(configService.id);
        return account == null ? "needsSubscription" : !account.hasSubscription() ? "needsSubscription" : account.hasFullAccess() ? "subscribed" : "needsUpgrade";
    }

    /**
     * Checked from strongest to weakest: full access gives "entitled" before a plain subscription
     * gives "subscribed".
     */
    public final String getEntitlementStatus(String service) {
        Account account = getAccount(service);
        return account == null ? "unauthenticated" : account.hasFullAccess() ? "entitled" : account.hasSubscription() ? "subscribed" : "authenticated";
    }

    public final String getSubscriptionLevel(String service) {
        Account account = getAccount(service);
        return account == null ? null : account.userService.subscriptionLevel;
    }

    /**
     * Only a logged-out user with no sections, or with an empty first section, needs first run.
     */
    public final boolean needsFirstRun() {
        return !isLoggedIn() && (sections.isEmpty() || sections.get(0).isEmpty());
    }

    public final void clearSectionItems() {
        // One empty list instance is passed to every section.
        ArrayList<FeedItem> items = new ArrayList(0);
        for (Section section : sections) {
            section.setTopItem((FeedItem) null);
            section.replaceItems(items);
            SectionDataCache.clearItems(section);
        }
    }

    /**
     * Starts a fetch for the first section with no items and stops there, so each call starts one
     * fetch at most.
     */
    public final void refreshFirstEmptySection() {
        for (Section section : sections) {
            if (section.items == null) {
                section.fetchUpdate(true, (Callback) null, (Bundle) null);
                return;
            }
        }
    }

    /**
     * When a load starts, an empty list is returned instead of null; a user that is not syncable
     * may still get null.
     */
    public final List<Magazine> getMagazines() {
        if (magazines == null && isSyncable()) {
            loadMagazines();
            return Collections.emptyList();
        }
        return magazines;
    }

    public final List<Magazine> getAllMagazines() {
        List<Magazine> result = new ArrayList();
        if (magazines != null) {
            result.addAll(magazines);
        }
        if (contributorMagazines != null) {
            result.addAll(contributorMagazines);
        }
        return result;
    }

    /**
     * Returns null after starting a load, so callers must retry once magazines arrive.
     */
    public final Magazine findMagazineAndLoad(String magazineTarget) {
        if (magazines != null) {
            for (Magazine magazine : magazines) {
                if (magazine.magazineTarget.equals(magazineTarget)) {
                    return magazine;
                }
            }
        } else {
            loadMagazines();
        }
        return null;
    }

    /**
     * Requests use the manager's current user's uid rather than this instance's.
     */
    public final void loadMagazines() {
        if (isSyncable() && magazineLoadState.compareAndSet(0, 2)) {
            FlapClient.getNetwork().getUserMagazines(FlipboardManager.instance.user.uid, new MagazinesFetchCallback(this));
            FlapClient.getNetwork().getContributorMagazines(FlipboardManager.instance.user.uid, new ContributorMagazinesFetchCallback(this));
        }
    }

    public final void saveMagazines(final List<Magazine> magazinesToSave, final boolean contributorMagazines) {
        FlipboardManager.instance.accessDatabase("magazines", new SaveMagazinesHandler(this, contributorMagazines, magazinesToSave));
    }

    public final FLObject getPushNotificationSettings() {
        return userState == null ? null : userState.getPushNotificationSettings();
    }

    public final void updatePushNotificationSettings(FLObject newSettings) {
        pushUserState(new PushNotificationSettingsChanger(this, newSettings));
    }

    /**
     * Unlike isLoggedIn, this also tolerates a null uid.
     */
    public final boolean isSyncable() {
        return uid != null && !uid.equals("0");
    }

    public static boolean isLaunchActivityInactive() {
        return !LaunchActivity.shouldShowFirstRun();
    }

    public final void logSections() {
    }

    @Override
    public String toString() {
        return Format.format("User[uid=%s: %d sections, %d accounts]", uid, sections.size(), accounts.size());
    }

    /**
     * Service names joined with ", " in the map's iteration order; an empty map yields "".
     */
    public final String getServiceNames() {
        String serviceNames = "";
        if (accounts != null && !accounts.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Iterator<Account> iterator = accounts.values().iterator(); iterator.hasNext();) {
                Account account = iterator.next();
                sb.append(account.getService());
                if (iterator.hasNext()) {
                    sb.append(", ");
                }
            }
            serviceNames = sb.toString();
        }
        return serviceNames;
    }

    public final List<String> getShareServices() {
        return userState != null ? userState.getSelectedShareServices() : null;
    }

    public static boolean hasRemovedSection() {
        return FlipboardManager.instance.preferences.getBoolean("user_has_removed_section", false);
    }
}
