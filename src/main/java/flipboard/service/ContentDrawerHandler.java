/*
 * Builds the ordered list of content drawer entries and tells subscribers when it changes. The
 * list holds a sites header, an accounts folder, an optional notifications folder and the content
 * guide sections. load starts a background thread that fetches services.json and
 * contentGuide.json. Each callback rebuilds its own part of the shared items list under that
 * list's lock and sets its loaded flag, while the thread waits on the same lock until both flags
 * are set. updateServiceList rebuilds the accounts folder during loading and again whenever the
 * FlipboardManager reports a section, account or magazine change, and groupBricks folds runs of
 * brick sections into single rows.
 */
package flipboard.service;

import android.content.Context;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.DualBrick;
import flipboard.model.GuideSwitch;
import flipboard.model.TripleBrick;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A handler for loading sections and accounts.
 */
public class ContentDrawerHandler {
    public static final Log log = Log.getLogger("contentdrawerhandler");

    /**
     * A synchronized list whose own monitor also guards multi-step edits and serves as the
     * wait/notify object that wakes the loading thread.
     */
    public List<ContentDrawerListItem> items;
    /**
     * Parsed from services.json and null until the first good parse; every change handler skips
     * the service rebuild while it is null.
     */
    public ConfigServices servicesConfig;
    /**
     * Starts true and is only ever cleared, by a login or an added account; nothing here sets it
     * back to true.
     */
    public boolean signedOut = true;
    /**
     * Made lazily by ensureNotificationsFolder and set back to null when updateServiceList removes
     * it from the list, so a new folder is made next time.
     */
    public ConfigFolder notificationsFolder;

    final Observable.Proxy<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object> observers;

    Context context;
    /**
     * Each flag is set once its part of the load has ended, on success or on failure, so the
     * waiting thread can finish either way.
     */
    boolean sectionsLoaded;
    boolean servicesLoaded;
    /**
     * True from the start of load's thread until that thread has seen both flags, so a second
     * thread is not started meanwhile.
     */
    boolean loading;

    public ContentDrawerHandler(Context context) {
        this.context = context;
        observers = new Observable.Proxy<>(this);
        items = Collections.synchronizedList(new ArrayList<ContentDrawerListItem>());
        // The sites header always sits at index 0; the index arithmetic in the loading and service
        // code counts from it.
        items.add(0,new ContentDrawerListItemHeader(context.getResources().getString(R.string.content_drawer_top_section_sites),context.getResources().getString(R.string.content_drawer_top_section_sites)));

        // Translates FlipboardManager events into this handler's messages, rebuilding the accounts
        // folder first wherever the event may change it.
        FlipboardManager.instance.addObserver(new Observer<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object>() {
            @Override
            public void notify(FlipboardManager object, FlipboardManager$SectionsAndAccountMessage message, Object arg) {
                switch (message) {
                    case SECTIONS_CHANGED: {
                        // The rebuild and the notification run under one lock, so observers get
                        // the list in its rebuilt state.
                        synchronized (items) {
                            if (servicesConfig != null) {
                                updateServiceList(ContentDrawerHandler.this, servicesConfig.services);
                            }
                            observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.SECTIONS_INVALIDATED, items);
                        }
                        break;
                    }
                    case FLIPBOARD_ACCOUNT_UPDATED: {
                        synchronized (items) {
                        }
                        observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED, arg);
                        break;
                    }
                    case FLIPBOARD_ACCOUNT_CREATED: {
                        // A created account reaches subscribers as an update, not as a separate
                        // message.
                        observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED, arg);
                        break;
                    }
                    case FLIPBOARD_ACCOUNT_LOGGED_IN: {
                        signedOut = false;
                        observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, arg);
                        break;
                    }
                    case ADD_ACCOUNT: {
                        // Unlike REMOVE_ACCOUNT, this case also marks the user as signed in.
                        signedOut = false;

                        synchronized (items) {
                            // This break leaves the whole switch, so no SERVICES_INVALIDATED is
                            // sent before a services config exists.
                            if (servicesConfig == null)
                                break;
                            updateServiceList(ContentDrawerHandler.this, servicesConfig.services);
                            observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.SERVICES_INVALIDATED, servicesConfig);
                        }
                        break;
                    }
                    case REMOVE_ACCOUNT: {
                        synchronized (items) {
                            if (servicesConfig != null) {
                                updateServiceList(ContentDrawerHandler.this, servicesConfig.services);
                                observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.SERVICES_INVALIDATED, servicesConfig);
                            }
                        }
                        break;
                    }
                    case MAGAZINES_CHANGED: {
                        synchronized (items) {
                            if (servicesConfig != null) {
                                updateServiceList(ContentDrawerHandler.this, servicesConfig.services);
                            }
                            observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.SECTIONS_INVALIDATED, items);
                        }
                        break;
                    }
                    case RESET_SECTIONS: {
                        synchronized (items) {
                            if (servicesConfig != null) {
                                updateServiceList(ContentDrawerHandler.this, servicesConfig.services);
                            }
                            // SECTIONS_RESET carries no payload, so subscribers must read items
                            // themselves.
                            observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.SECTIONS_RESET, null);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Remove a {@link flipboard.util.Observer} so it is no longer notified when the sections and accounts data change.
     */
    public final void removeObserver(Observer<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object> observer) {
        observers.removeObserver(observer);
    }

    /**
     * Add an {@link flipboard.util.Observer} to be notified when the sections and accounts data change, and start loading
     * if necessary.
     */
    public final void subscribe(Observer<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object> observer) {
        observers.addObserver(observer);
        // The new subscriber gets one TOPLEVEL_INVALIDATED at once. It carries the list when both
        // parts are loaded, or null while load runs; other subscribers are not told.
        if (sectionsLoaded && servicesLoaded) {
            observer.notify(this, ContentDrawerHandler$ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, items);
        } else {
            observer.notify(this, ContentDrawerHandler$ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, null);
            load();
        }
    }

    /**
     * Load the sections and accounts data if it is not already loaded.
     */
    public final void load() {
        // When both parts are already loaded, every subscriber gets the list again, not only the
        // caller.
        if (sectionsLoaded && servicesLoaded) {
            observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, items);
            return;
        }

        // A running thread will notify everyone when it ends, so a second call just returns.
        if (loading) {
            return;
        }
        // Cleared only at the end of the thread, after both parts are done.
        loading = true;

        // Load the sections and accounts data.
        new Thread() {
            @Override
            public void run() {
                // Infrastructure for tv mode.
                if (FlipboardApplication.instance.tvMode) {
                    // TV mode puts two favorites folders right after the sites header, at indexes
                    // 1 and 2, both with the same group id.
                    ConfigFolder guideFavorites = new ConfigFolder();
                    guideFavorites.groupid = "_favorites_";
                    guideFavorites.title = context.getString(R.string.tv_guide_favorites_section_title);
                    guideFavorites.icon = "content_guide_flipboard";
                    items.add(1, guideFavorites);

                    ConfigFolder guideFavoriteSelectable = new ConfigFolder();
                    guideFavoriteSelectable.groupid = "_favorites_";
                    guideFavoriteSelectable.title = context.getString(R.string.content_guide_favorite_switch);
                    guideFavoriteSelectable.icon = "content_guide_flipboard";
                    items.add(2, guideFavoriteSelectable);
                }

                // Skipped when an earlier load already ended this part. A failed fetch also sets
                // the flag, so later calls do not fetch services again.
                if (!servicesLoaded) {
                    // Load the account services, before the sections: these go below the top items (sites, accounts, notifications).
                    FlipboardManager.instance.getWatchedFile("services.json", new RemoteWatchedFile.Observer() {
                        @Override
                        public final void onContent(String watchId, byte[] data, boolean isFresh) {
                            // A null body and a failed parse take the same failure path.
                            ConfigServices parsed = data == null ? null : JsonSerializationWrapper.readValueFromBytes(data, ConfigServices.class);
                            if (parsed == null) {
                                // The flag is set before notify, so the waiting thread can move on
                                // even though no services arrived.
                                servicesLoaded = true;
                                synchronized (items) {
                                    items.notify();
                                }
                                RuntimeException e = new RuntimeException("data is null for " + watchId);
                                Log.mainLog.error(e);
                                observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.FAIL_PARSE_SERVICES, e);
                                return;
                            }

                            // Cleared while the folder is rebuilt; updateServiceList sets it again
                            // and wakes the waiting thread at its end.
                            servicesLoaded = false;
                            servicesConfig = parsed;
                            servicesConfig.services = FlipboardManager.filterChinaServices(servicesConfig.services);
                            updateServiceList(ContentDrawerHandler.this, servicesConfig.services);
                        }

                        @Override
                        public final void onError(String msg) {
                            // Fetch errors and maintenance failures are handled alike: mark
                            // services done, wake the waiter, report FAIL_FETCH_SERVICES.
                            log.warn("fail loading services: %s", msg);
                            servicesLoaded = true;
                            synchronized (items) {
                                items.notify();
                            }
                            observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.FAIL_FETCH_SERVICES, msg);
                        }

                        @Override
                        public final void onFailure(String msg) {
                            log.warn("fail loading services, maintenance: %s", msg);
                            servicesLoaded = true;
                            synchronized (items) {
                                items.notify();
                            }
                            observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.FAIL_FETCH_SERVICES, msg);
                        }
                    });
                }

                // Same rule as for services: only a part not yet ended is fetched, and a failure
                // counts as ended.
                if (!sectionsLoaded) {
                    // Load the sections.
                    FlipboardManager.instance.getWatchedFile("contentGuide.json", new RemoteWatchedFile.Observer() {
                        @Override
                        public final void onContent(String watchId, byte[] data, boolean isFresh) {
                            sectionsLoaded = false;
                            ConfigContentGuide contentGuide = JsonSerializationWrapper.readValueFromBytes(data, ConfigContentGuide.class);

                            // An unusable guide ends the sections part with no failure message;
                            // the waiting thread still sends TOPLEVEL_INVALIDATED afterwards.
                            if (contentGuide == null || contentGuide.sections == null) {
                                Log.mainLog.error("Failed to load valid content guide, it or its sections is null");
                                sectionsLoaded = true;
                                synchronized (items) {
                                    items.notify();
                                }
                                return;
                            }

                            List<ConfigFolder> sections = contentGuide.sections;

                            FlipboardManager.instance.setCurrentEdition(contentGuide.editions);

                            for (int i = 0; i < sections.size(); i++) {
                                ConfigFolder section = sections.get(i);
                                // Move-to-front example: with [A, B, new, C] at i = 2, the removal
                                // gives [A, B, C] and the insert gives [new, A, B, C]. i = 3 then
                                // reaches C, so nothing is skipped or visited twice.
                                if (section.groupid != null && section.groupid.equals("new") && contentGuide.editions.size() > 1) {
                                    sections.remove(i);
                                    GuideSwitch guideSwitch = new GuideSwitch();
                                    section.getChildren().add(guideSwitch);
                                    sections.add(0, section);
                                } else if (section.groupid != null && section.groupid.equals("simplifiedui")) {
                                    sections.remove(i);
                                    // Example: [A, simplifiedui, B] at i = 1 becomes [A, B];
                                    // stepping i back to 0 makes the next pass look at B at index
                                    // 1.
                                    i--;
                                }
                            }

                            synchronized (items) {
                                int topHeaderIndex;

                                // Remove the section header and all sections.
                                // But first remember the number of top items.
                                if (items.contains(notificationsFolder)) {
                                    // The first five entries are kept, or six when the
                                    // notifications folder is in the list; everything after them
                                    // is dropped.
                                    topHeaderIndex = 6;
                                } else {
                                    topHeaderIndex = 5;
                                }

                                // Clamped for short lists. With 3 entries and no notifications
                                // folder the bound becomes 3 and nothing is removed. With 9
                                // entries and the folder it is 6, and entries 8, 7 and 6 are
                                // removed from the end.
                                topHeaderIndex = topHeaderIndex < items.size() ? topHeaderIndex : items.size();
                                if (items.size() > topHeaderIndex) {
                                    for (int i = items.size() - 1; i >= topHeaderIndex; i--) {
                                        items.remove(i);
                                    }
                                }

                                // Insert the new sections, after a header.
                                int sectionsHeaderIndex = Math.min(items.size(), topHeaderIndex);

                                String sectionsTitle = context.getResources().getString(R.string.content_guide_sections_title);

                                // If a kept entry already has the sections title, compared
                                // ignoring case, the new header goes at that entry's position,
                                // just before it.
                                for (int i = 0; i < sectionsHeaderIndex; i++) {
                                    ContentDrawerListItem item = items.get(i);
                                    if (sectionsTitle.equalsIgnoreCase(item.getTitle())) {
                                        sectionsHeaderIndex = i;
                                        break;
                                    }
                                }
                                items.add(sectionsHeaderIndex, new ContentDrawerListItemHeader(sectionsTitle, null));
                                items.addAll(sectionsHeaderIndex + 1, sections);

                                // Take bricks out and group them into one item.
                                items = groupBricks(items);

                                sectionsLoaded = true;
                                items.notify();

                                // TV mode reports SECTIONS_INVALIDATED here and other modes
                                // TOPLEVEL_INVALIDATED; the waiting thread sends
                                // TOPLEVEL_INVALIDATED again once both parts are done.
                                ContentDrawerHandler$ContentDrawerHandlerMessage message = FlipboardApplication.instance.tvMode ? ContentDrawerHandler$ContentDrawerHandlerMessage.SECTIONS_INVALIDATED : ContentDrawerHandler$ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED;
                                observers.notifyObservers(message, items);
                            }
                        }

                        @Override
                        public final void onError(String msg) {
                            // A failed sections fetch, like a failed services fetch, marks its
                            // part done and wakes the waiter before reporting.
                            log.warn("fail loading sections.json: %s", msg);
                            sectionsLoaded = true;
                            synchronized (items) {
                                items.notify();
                            }
                            observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.FAIL_FETCH_SECTIONS, msg);
                        }

                        @Override
                        public final void onFailure(String msg) {
                            log.warn("fail loading sections.json, maintenance: %s", msg);
                            sectionsLoaded = true;
                            synchronized (items) {
                                items.notify();
                            }
                            observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.FAIL_FETCH_SECTIONS, msg);
                        }
                    });
                }

                synchronized (items) {
                    // The loop re-checks both flags, so a callback that finished before wait was
                    // reached does not leave the thread stuck. Each callback return path sets its
                    // flag before calling notify.
                    while (!sectionsLoaded || !servicesLoaded) {
                        try {
                            items.wait();
                        } catch (InterruptedException ex) {
                            // An interrupt is only printed, and the loop keeps waiting until both
                            // flags are set.
                            ex.printStackTrace();
                        }
                    }

                    // Cleared only here, so a later load call can start a new thread.
                    loading = false;
                    if (items != null) {
                        observers.notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, items);
                    }
                }
            }
        }.start();
    }

    /**
     * Rebuilds the accounts folder's children from the service list and the user's accounts. It
     * then puts that folder, and the notifications folder when allowed, back near the top of the
     * shared list. It ends by setting servicesLoaded and waking any thread waiting on items. The
     * handler's servicesConfig must be non-null, since this method writes into it.
     */
    static void updateServiceList(ContentDrawerHandler contentDrawerHandler, List<ConfigService> services) {
        // Move all the non-showing services to the end.
        List<ConfigService> nonAuthorizedServices = new ArrayList<>(services.size());
        List<ContentDrawerListItem> nextToppageItems = new ArrayList<>(services.size());
        boolean existAuthorizedServiceChildren = false;

        User user = FlipboardManager.instance.user;

        // Pick out services to display.
        // Step 1: Create list of all services we're offering to sign in too and remove unnecessary ones.
        for (ConfigService service : services) {
            // Step 1 example: services flipboard and a with showSignIn, plus b without it, give
            // the sign-in candidates [a].
            if (service.showSignIn && !service.id.equals("flipboard")) {
                nonAuthorizedServices.add(service);
            }
        }

        boolean goodreaderDisabled = FlipboardManager.instance.getSettings().GoogleReaderDisabled;
        // Step 2: Move any authorized services to it's own menu level.
        for (ConfigService nextToppageService : services) {
            Account account = user.getAccount(nextToppageService.id);

            // With that setting on and no account, googlereader is dropped from the sign-in list
            // and gets no entry at all.
            if (goodreaderDisabled && account == null && nextToppageService.id.equals("googlereader")) {
                nonAuthorizedServices.remove(nextToppageService);
            } else if (account != null && !nextToppageService.id.equals("flipboard")) {
                ConfigService newService = nextToppageService.copy();
                // The linked entry shows the account's profile image, clipped round, with the
                // screen name as its description.
                newService.icon = String.valueOf(account.userService.getProfileImage());
                newService.clipRound = true;
                newService.description = String.valueOf(account.userService.screenname);
                // The authorized header is added once, before the first linked service.
                if (!existAuthorizedServiceChildren) {
                    nextToppageItems.add(new ContentDrawerListItemHeader(contentDrawerHandler.context.getString(R.string.content_guide_services_authorized), null));
                    existAuthorizedServiceChildren = true;
                }
                nextToppageItems.add(newService);
                // A linked service leaves the sign-in list, so it appears only under the
                // authorized header.
                nonAuthorizedServices.remove(nextToppageService);
            }
        }
        // Step 3: Add non-linked services and display a header above them if we have a parent menu item too.
        if (nonAuthorizedServices.size() > 0) {
            nextToppageItems.add(new ContentDrawerListItemHeader(contentDrawerHandler.context.getString(R.string.content_guide_services_unauthorized), null));
            nextToppageItems.addAll(nonAuthorizedServices);
        }
        contentDrawerHandler.servicesConfig.children = nextToppageItems;
        contentDrawerHandler.servicesConfig.title = contentDrawerHandler.context.getString(R.string.content_guide_accounts_title);
        contentDrawerHandler.servicesConfig.icon = "content_guide_accounts";

        // Add the account services.
        synchronized (contentDrawerHandler.items) {
            int accountsHeaderIndex = 0;

            // Looks for the first header from index 3 on; with none, the index stays 0 and the
            // removal loop below does nothing.
            for (int i = 3; i < contentDrawerHandler.items.size(); i++) {
                if (contentDrawerHandler.items.get(i) instanceof ContentDrawerListItemHeader) {
                    accountsHeaderIndex = i;
                    break;
                }
            }

            // If an account section arrives, remove it first and then add it in the right place
            for (int i = accountsHeaderIndex - 1; i >= 3; i--) {
                if (contentDrawerHandler.items.get(i) == contentDrawerHandler.notificationsFolder) {
                    // Dropping the notifications folder also forgets it, so
                    // ensureNotificationsFolder builds a new one.
                    contentDrawerHandler.notificationsFolder = null;
                }
                contentDrawerHandler.items.remove(i);
            }

            if (!contentDrawerHandler.items.contains(contentDrawerHandler.servicesConfig)) {
                // The contains check prevents a second copy, and min keeps the index valid on a
                // short list: a list holding only the sites header gets the folder at 1.
                contentDrawerHandler.items.add(Math.min(3, contentDrawerHandler.items.size()), contentDrawerHandler.servicesConfig);
            }
            if (!user.hasNoFlipboardAccount() && user.isSyncable()) {
                if (!contentDrawerHandler.items.contains(contentDrawerHandler.notificationsFolder) && FlipboardManager.instance.getSettings().NotificationsEnabled) {
                    contentDrawerHandler.ensureNotificationsFolder();
                    // Index 4 puts it right after the accounts folder when that folder sits at 3,
                    // again clamped for short lists.
                    contentDrawerHandler.items.add(Math.min(4, contentDrawerHandler.items.size()), contentDrawerHandler.notificationsFolder);
                }
            }

            contentDrawerHandler.servicesLoaded = true;
            contentDrawerHandler.items.notify();
        }
    }

    /**
     * Makes the notifications folder once and reuses it until updateServiceList drops the
     * reference.
     */
    public final void ensureNotificationsFolder() {
        if (notificationsFolder == null) {
            notificationsFolder = new ConfigFolder();
            notificationsFolder.title = context.getResources().getString(R.string.content_drawer_top_section_notifications);
            notificationsFolder.icon = "content_guide_notifications";
        }
    }

    /**
     * Group consecutive section bricks with the same number per row into one item.
     */
    public static List<ContentDrawerListItem> groupBricks(List<ContentDrawerListItem> items) {
        List<ContentDrawerListItem> bricks = new ArrayList<ContentDrawerListItem>();
        // Works in place: partners absorbed into a wrapper are collected and removed only after
        // the walk, so indexes stay valid during the loop.
        for (int i = 0; i < items.size(); i++) {
            ContentDrawerListItem item = items.get(i);
            ContentDrawerListItem nextItem = (i + 1) < items.size() ? items.get(i + 1) : null;
            // Type 4 entries are cast to ConfigSection with no check, so that type is assumed for
            // them.
            if (item != null && item.getItemType() == 4
                    && ((ConfigSection) item).brick != null) {
                // Pair example: consecutive perRow-2 sections S1, S2, S3 give S1 wrapping S2, and
                // S3 wrapped alone; S2 is removed, leaving [S1, S3].
                if (((ConfigSection) item).brick.perRow == 2) {
                    DualBrick dualBrick = new DualBrick();
                    dualBrick.setBrick(((ConfigSection) item).brick);

                    if (nextItem != null && nextItem.getItemType() == 4
                            && ((ConfigSection) nextItem).brick != null
                            && ((ConfigSection) nextItem).brick.perRow == 2) {
                        dualBrick.childBrick = ((ConfigSection) nextItem).brick;
                        dualBrick.childBrick.section = (ConfigSection) nextItem;
                        bricks.add(nextItem);
                        // Skips the absorbed partner so it never starts a wrapper of its own.
                        i++;
                    }
                    ((ConfigSection) item).brick = dualBrick;
                } else if (((ConfigSection) item).brick.perRow == 3) {
                    TripleBrick tripleBrick = new TripleBrick();
                    tripleBrick.setBrick(((ConfigSection) item).brick);
                    if (nextItem != null && nextItem.getItemType() == 4
                            && ((ConfigSection) nextItem).brick != null
                            && ((ConfigSection) nextItem).brick.perRow == 3) {
                        tripleBrick.secondColumn = ((ConfigSection) nextItem).brick;
                        tripleBrick.secondColumn.section = (ConfigSection) nextItem;
                        bricks.add(nextItem);
                        i++;
                    }

                    // Read again after the possible i++, so it looks past the second column. If no
                    // second column matched, it is the same entry and fails the same test.
                    ContentDrawerListItem nextItemThird = (i + 1) < items.size() ? items.get(i + 1) : null;
                    if (nextItemThird != null && nextItemThird.getItemType() == 4
                            && ((ConfigSection) nextItemThird).brick != null
                            && ((ConfigSection) nextItemThird).brick.perRow == 3) {
                        tripleBrick.thirdColumn = ((ConfigSection) nextItemThird).brick;
                        tripleBrick.thirdColumn.section = (ConfigSection) nextItemThird;
                        bricks.add(nextItemThird);
                        i++;
                    }

                    ((ConfigSection) item).brick = tripleBrick;
                }
            }

            // Folders of type 3 are grouped recursively in place, so the return value is not
            // needed.
            if (item.getItemType() == 3 && item.getChildren() != null) {
                groupBricks(item.getChildren());
            }
        }
        items.removeAll(bricks);
        // Returns the argument list itself, not a new one.
        return items;
    }
}
