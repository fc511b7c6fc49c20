/*
 * Models one content feed: its descriptor (tocSection), its loaded items, its sidebar groups and
 * its persisted metadata (meta). Every constructor first delegates to the TocSection constructor,
 * so tocSection, meta and refreshing are never null afterwards. Items load lazily from
 * SectionDataCache through getItems or observeItems, and replaceItems installs them and recomputes
 * the cover. pickTocItem then chooses topItem and tells observers through notifyObservers.
 * fetchUpdate and fetchMore enqueue server update requests, and streamed sidebar items pass
 * through handleSidebarItem until an "EOS" marker arrives. scheduleSave and saveChanges persist
 * changes, and releaseIfUnused drops items once too few observers remain.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.activities.SectionTabletActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.NetworkManager;
import flipboard.io.SectionDataCache;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Commentary;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemSection;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.SearchResultItem;
import flipboard.model.SectionListItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.model.TocSection;
import flipboard.model.UserService;
import flipboard.util.Callback;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.ProcrastinatingTimerTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Stored as a database row: getId returns databaseId and getKey names the "sections" table.
 * Observers receive Section$Message events for refresh state, new top items, sidebar data and
 * update completion.
 */
public class Section extends Observable<Section, Section$Message, Object> implements DatabaseRow {
    static final Log LOG = Log.getLogger("section");
    /**
     * isCoverStories compares against this exact instance by reference first, and it swaps an
     * equal remoteid over to this instance.
     */
    public static final String COVER_STORIES_REMOTE_ID = String.valueOf("auth/flipboard/coverstories");
    public static String highDensityType = "highDensity";
    public static String lowDensityType = "lowDensity";
    public static String smartDensityType = "smartDensity";
    public List<Commentary> commentary;
    /**
     * Zero means the section has no stored row; hasDatabaseId, isFollowing and the release
     * threshold in releaseIfUnused all test against zero.
     */
    public int databaseId;
    public long accessCount;
    public String coverTitle;
    public boolean coverIsFirstAuthor;
    public FeedItem topItem;
    public TocSection tocSection;
    public List<FeedItem> items;
    public int position;
    /**
     * Read by isEmpty: a section with no top item still counts as non-empty once this is set.
     */
    boolean hasUpdatedFromServer;
    public boolean isLocal;
    public boolean isGoogleReader;
    public boolean loadingSuppressed;
    public boolean hasMoreItems;
    /**
     * Atomic so that setRefreshing can report a real transition exactly once; reset and
     * releaseIfUnused do nothing while it is true.
     */
    public AtomicBoolean refreshing;
    /**
     * Set whenever the section is hidden, and it makes isEmpty report true.
     */
    public boolean needsRefresh;
    public List<SidebarGroup> sidebarGroups;
    public Section$Meta meta;
    public long lastUpdatedTime;
    public long lastAccessTime;
    /**
     * True when items came from local data instead of a fresh load: the FeedItem constructors set
     * it, while Section$InstallCachedItems and releaseIfUnused clear it. hasNewItems reports it.
     */
    boolean itemsFromCache;
    public FeedItem coverItem;
    public boolean active = true;
    public String sectionId;
    public boolean sidebarLoaded;
    public boolean sidebarUpdating;
    public boolean visibleToUser;
    public boolean followedFromSstream;
    /**
     * Set through markUpdated and cleared by saveChanges once the items have been written to
     * SectionDataCache.
     */
    private boolean needsSave;
    private User user;
    /**
     * Created once on first scheduleSave; every later scheduleSave call postpones this same task
     * instead of creating another.
     */
    private ProcrastinatingTimerTask saveTask;
    /**
     * Sidebar "group" items whose groupId matched no existing group yet; they are retried when the
     * "EOS" item arrives and then discarded.
     */
    private List<FeedItem> pendingSidebarGroups;
    /**
     * Items displaced by replaceItems, kept so that findItem can still resolve their ids. The set
     * is replaced as a whole, never mutated in place.
     */
    private Set<FeedItem> pendingItems;
    /**
     * While true, releaseIfUnused keeps the items in memory. TOCBuilder sets it on the sections
     * picked to build the first table of contents.
     */
    public boolean loaded;
    /**
     * Set when the section should be fetched again; an update request clears it.
     */
    public boolean needsUpdate;
    public long updateStartTime;
    public boolean isNotificationsSection;
    public boolean visible = true;
    /**
     * The item that the feed sends about the section itself (its metadata item).
     */
    public FeedItem sectionItem;
    public int unreadCount;
    /**
     * Set once the section's metadata has been asked for.
     */
    public final AtomicBoolean metadataRequested = new AtomicBoolean();

    /**
     * Base constructor that all the others delegate to. A null argument becomes an empty
     * TocSection, and a missing service falls back to the remoteid.
     */
    public Section(TocSection tocSection) {
        this.sidebarGroups = new ArrayList<>(4);
        this.tocSection = tocSection != null ? tocSection : new TocSection();
        this.refreshing = new AtomicBoolean();
        this.meta = new Section$Meta();
        if (this.tocSection.service == null) {
            this.tocSection.service = this.tocSection.remoteid;
        }

        this.isGoogleReader = (this.tocSection.service != null && this.tocSection.service.equals("googlereader"));
    }

    /**
     * Sets title and sectionTitle to the same value. setService turns a null service into
     * "twitter".
     */
    public Section(String remoteId, String title, String service, String imageUrl, boolean isPrivate) {
        this((TocSection) null);
        this.tocSection.remoteid = remoteId;
        TocSection toc = this.tocSection;
        this.tocSection.sectionTitle = title;
        toc.title = title;
        this.tocSection.setImage(imageUrl);
        this.tocSection._private = isPrivate;
        this.setService(service);
    }

    /**
     * Unlike most constructors this one assigns service directly without setService, so no
     * "twitter" default is applied and isGoogleReader keeps the value computed by the base
     * constructor.
     */
    public Section(SearchResultItem item) {
        this((TocSection) null);
        this.tocSection.remoteid = String.valueOf(item.remoteid);
        this.tocSection.title = item.title;
        this.tocSection.sectionTitle = item.title;
        this.tocSection.description = item.description;
        this.tocSection.setImage(item.imageURL);
        this.tocSection.service = item.service;
    }

    /**
     * sectionTitle falls back to title when the list item has none. ConfigSection reaches this
     * constructor through the public ConfigSection overload.
     */
    private Section(ContentDrawerListItemSection item) {
        this((TocSection) null);
        this.tocSection.remoteid = String.valueOf(item.remoteid);
        this.tocSection.unreadRemoteid = item.unreadRemoteid;
        this.tocSection.description = item.description;
        this.tocSection.title = item.title;
        this.tocSection.sectionTitle = (item.sectionTitle != null ? item.sectionTitle : this.tocSection.title);
        this.tocSection.setImage(item.imageURL);
        this.tocSection._private = item._private;
        this.tocSection.showLogotypeImage = item.showLogotypeImage;
        this.tocSection.enumerated = item.enumerated;
        this.setService(item.service);
    }

    /**
     * Calls scheduleSave as soon as it is built, which marks meta modified and starts the deferred
     * save.
     */
    public Section(FeedSectionLink item) {
        this((TocSection) null);
        Log log = Log.mainLog;
        Object[] logArgs = new Object[]{item};
        this.tocSection.remoteid = item.remoteid;
        this.tocSection.title = item.title;
        this.tocSection.sectionTitle = item.title;
        this.tocSection.setImage(item.getImage());
        this.tocSection._private = item._private;
        this.tocSection.isFollowingAuthor = item.isFollowingAuthor;
        this.tocSection.userid = item.userID;
        this.tocSection.description = item.description;
        this.tocSection.feedType = item.feedType;
        this.scheduleSave();
        this.setService(item.service);
    }

    /**
     * Always a public section with service "twitter", whatever the item holds; like the link
     * constructor it schedules a save right away.
     */
    public Section(FirstRunSection item, String title) {
        this((TocSection) null);
        this.tocSection.remoteid = item.remoteid;
        this.tocSection.title = title;
        this.tocSection.sectionTitle = title;
        this.tocSection.setImage(item.imageURL);
        this.tocSection.service = "twitter";
        this.tocSection.description = item.description;
        this.tocSection._private = false;
        this.tocSection.feedType = item.feedType;
        this.scheduleSave();
    }

    /**
     * remoteid and service both take the account's service name, and the title comes from that
     * service's config entry.
     */
    public Section(UserService userService) {
        this((TocSection) null);
        this.tocSection.remoteid = this.tocSection.service = userService.service;
        this.tocSection.title = this.tocSection.sectionTitle = FlipboardManager.instance.getConfigService(String.valueOf(userService.service)).getName();
        this.tocSection.setImage(userService.getProfileImage());
        this.tocSection._private = true;
        this.setService(userService.service);
    }

    public Section(ConfigSection item) {
        this((ContentDrawerListItemSection) item);
        if (this.tocSection.service == null) {
            this.tocSection.service = "twitter";
        }

    }

    /**
     * When the account has a user service, the remoteid prefers its profile section's remoteid
     * over the bare service name. The service field is not set in that branch.
     */
    public Section(Account account) {
        this((TocSection) null);
        UserService service = account.userService;
        if (service != null) {
            this.tocSection.remoteid = service.profileSection != null ? service.profileSection.remoteid : service.service;
            this.tocSection.title = account.getName();
            this.tocSection.setImage(service.getProfileImage());
            this.tocSection._private = true;
        } else {
            this.tocSection.remoteid = this.tocSection.service = account.getService();
            this.tocSection.title = account.getName();
            this.tocSection.setImage((String) null);
            this.tocSection._private = true;
        }

    }

    /**
     * Builds a private, local section holding only the given item. isLocal makes fetchUpdate and
     * fetchMore skip all network requests.
     */
    public Section(FeedItem group) {
        this(group.id, (String) null, group.service, (String) null, true);
        this.items = new ArrayList<FeedItem>();
        this.items.add(group);
        this.itemsFromCache = true;
        this.isLocal = true;
    }

    /**
     * Only the list is copied; the FeedItem objects are shared with group, so children without a
     * sourceURL gain the group's sourceURL on the group's own children as well.
     */
    public Section(FeedItem group, FeedItem item) {
        this(group.id, group.title, group.service, item.authorImage != null ? item.authorImage.getImage() : null, false);
        this.items = new ArrayList<FeedItem>(group.items);
        Iterator<FeedItem> iterator = this.items.iterator();

        while (iterator.hasNext()) {
            FeedItem contentItem = iterator.next();
            if (contentItem.sourceURL == null) {
                contentItem.sourceURL = group.sourceURL;
            }
        }

        this.itemsFromCache = true;
        this.isLocal = true;
    }

    /**
     * Restores a section from a database row with the columns id, descriptor, tocItem, pos and
     * metaData. When there is no descriptor, meta stays a fresh Section$Meta marked modified, so
     * the next saveChanges writes the row back.
     */
    public Section(DatabaseHandler row) {
        this((TocSection) null);
        this.databaseId = row.getInt("id");
        byte[] descriptorData = row.getBlob("descriptor");
        boolean hasDescriptor = descriptorData != null;
        if (hasDescriptor) {
            // The stored descriptor replaces the empty TocSection made by the base constructor, so
            // the service must be applied again afterwards.
            this.tocSection = JsonSerializationWrapper.readValueFromBytes(descriptorData, TocSection.class);
            if (this.tocSection.sectionTitle == null) {
                this.tocSection.sectionTitle = this.tocSection.title;
            }

            this.setService(this.tocSection.service);
        }

        System.out.println("Parsed section " + this.tocSection.title + ", private: " + this.tocSection._private);
        byte[] tocData = row.getBlob("tocItem");
        if (tocData != null) {
            this.setTopItem(JsonSerializationWrapper.readValueFromBytes(tocData, FeedItem.class));
        }

        // Rows without a remoteid use the service name as the remoteid, matching the base
        // constructor's rule in reverse.
        if (this.tocSection.remoteid == null) {
            this.tocSection.remoteid = this.tocSection.service;
        }

        this.position = row.getInt("pos");
        byte[] metaData = row.getBlob("metaData");
        if (hasDescriptor) {
            // metaData is read only when a descriptor exists; otherwise the default meta from the
            // base constructor is kept.
            this.meta = JsonSerializationWrapper.readValueFromBytes(metaData, Section$Meta.class);
        }

        if (!hasDescriptor) {
            this.meta.modified = true;
        }

    }

    /**
     * isGoogleReader is tested on the raw argument, so a null service yields false even though the
     * stored service becomes "twitter".
     */
    private void setService(String service) {
        this.tocSection.service = service != null ? service : "twitter";
        this.isGoogleReader = service != null && service.equals("googlereader");
    }

    /**
     * Cover stories always show a fixed string resource. Otherwise sectionTitle is used, then
     * title, and null if both are missing.
     */
    public final String getDisplayTitle() {
        return this.isCoverStories() ? FlipboardApplication.instance.getResources().getString(R.string.cover_stories) : (this.tocSection.sectionTitle != null ? this.tocSection.sectionTitle : (this.tocSection.title != null ? this.tocSection.title : null));
    }

    /**
     * A missing visibility counts as public, so only an explicit non-public value makes this
     * false.
     */
    public final boolean isPublicMagazine() {
        return this.meta.magazineVisibility == null || this.meta.magazineVisibility == Section$MagazineVisibility.publicMagazine;
    }

    /**
     * A per-section override wins; otherwise the user's global prominence setting is read from a
     * copy of the user state.
     */
    public final String getProminence() {
        String prominenceOverrideType = this.tocSection.prominenceOverrideType;
        return prominenceOverrideType == null ? FlipboardManager.instance.user.copyUserState().state.data.prominenceOverrideType : prominenceOverrideType;
    }

    /**
     * Descends through groups to their first child: for a group G whose children are [A, B] with A
     * not a group, topItem ends as A. A group with null or empty items stops the descent and stays
     * as topItem.
     */
    public final void setTopItem(FeedItem item) {
        while (true) {
            this.topItem = item;
            if (item == null || item.type == null || !item.type.equals("group") || item.items == null || item.items.isEmpty()) {
                return;
            }

            item = item.items.get(0);
        }
    }

    /**
     * item and item.type must be non-null. The item is changed (type forced to "sectionCover",
     * coverImage filled from its image) even when isValidItem then rejects it, and in that case
     * the current coverItem stays.
     */
    public final void setCoverItem(FeedItem item) {
        if (!item.type.equals("sectionCover")) {
            item.type = "sectionCover";
        }

        if (item.coverImage == null) {
            item.coverImage = item.getImage();
        }

        if (ItemUtil.isValidItem(item)) {
            this.coverItem = item;
        }

    }

    /**
     * True when a refresh is pending, or when there is no top item and no server update has
     * happened yet.
     */
    public final boolean isEmpty() {
        return this.needsRefresh || this.topItem == null && !this.hasUpdatedFromServer;
    }

    /**
     * Saves only when the flag really changes, so repeated calls with the same value cost nothing.
     */
    public final void setPlaceHolder(boolean placeHolder) {
        if (this.meta.isPlaceHolder != placeHolder) {
            this.meta.isPlaceHolder = placeHolder;
            this.scheduleSave();
        }

    }

    /**
     * Hiding sets needsRefresh, so isEmpty reports true from then on; showing the section does not
     * clear that flag here.
     */
    public final void setVisible(boolean visible) {
        if (this.visibleToUser != visible) {
            if (!visible) {
                this.needsRefresh = true;
            }

            this.visibleToUser = visible;
        }

    }

    /**
     * Items already in memory are emitted as they are. Otherwise they are loaded from
     * SectionDataCache and passed through Section$InstallCachedItems, which installs them with replaceItems, and
     * the result is observed on the Android main thread.
     */
    public final rx.Observable<List<FeedItem>> observeItems() {
        return this.items != null ? rx.Observable.just(this.items) : SectionDataCache.loadItemsAsync(this).subscribeOn(Schedulers.io()).map(new Section$InstallCachedItems(this)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A cached list is emitted on the main thread. When the list has been released (null), it is
     * loaded again from SectionDataCache and mapped through Section$KeepCachedSidebarGroups.
     */
    public final rx.Observable<List<SidebarGroup>> observeSidebarGroups() {
        return this.sidebarGroups == null ? SectionDataCache.loadSidebarAsync(this).map(new Section$KeepCachedSidebarGroups(this)) : rx.Observable.just(this.sidebarGroups).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * hasMoreItems is set when a load-more brought nothing: the feed has no more pages.
     */
    public final boolean isEndOfFeed() {
        return this.hasMoreItems;
    }

    /**
     * An update starts: the cached items are loaded, so that abbreviated items can be matched.
     */
    final void beginUpdate() {
        this.getItems();
    }

    /**
     * A section made for internal use (such as the shared-with-you feed) is not visible: lists leave it out.
     */
    public final boolean isHidden() {
        return !this.visible;
    }

    /**
     * Records a use of the section.
     */
    public final void touch() {
        this.lastAccessTime = System.currentTimeMillis();
        this.accessCount++;
    }

    public final boolean hasNewItems() {
        return this.itemsFromCache || this.hasMoreItems;
    }

    public final boolean hasItems() {
        List<FeedItem> items = this.items;
        return items != null && !items.isEmpty();
    }

    /**
     * The outgoing list goes into pendingItems first, so ids from items that may still be on
     * screen stay findable. A copy-on-write list lets iterators keep a stable snapshot while the
     * list is replaced. Null clears the items, and the cover is recomputed in every case.
     */
    public final void replaceItems(List<FeedItem> newItems) {
        this.addPendingItems(this.items);
        this.items = newItems != null ? new CopyOnWriteArrayList<FeedItem>(newItems) : null;
        this.updateCover();
    }

    /**
     * Builds a new set and swaps the reference in, so a reader iterating the old set is not
     * disturbed. Duplicate items merge through the set. A null or empty argument leaves
     * pendingItems unchanged.
     */
    public final synchronized void addPendingItems(List<FeedItem> add) {
        if (add != null && !add.isEmpty()) {
            HashSet pendingItems = new HashSet();
            Set<FeedItem> currentItems = this.pendingItems;
            if (currentItems != null) {
                pendingItems.addAll(currentItems);
            }

            pendingItems.addAll(add);
            this.pendingItems = pendingItems;
        }

    }

    /**
     * Loads synchronously on the calling thread the first time. Sidebar items stay in the list but
     * are also replayed through handleSidebarItem with no update observer, and a top item is
     * picked if none exists yet.
     */
    public final List<FeedItem> getItems() {
        if (this.items == null) {
            this.items = SectionDataCache.loadItems(this);
            Iterator<FeedItem> iterator = this.items.iterator();

            while (iterator.hasNext()) {
                FeedItem item = iterator.next();
                if (item.type != null && item.type.equals("sidebar")) {
                    this.handleSidebarItem(item, (Section$UpdateObserver) null);
                }
            }

            if (this.topItem == null) {
                this.pickTocItem((Runnable) null);
            }
        }

        return this.items;
    }

    /**
     * pendingItems and sidebarGroups are always dropped. Items are kept for loaded sections, cover
     * stories and sections that are refreshing.
     */
    public final void releaseIfUnused() {
        this.pendingItems = null;
        this.sidebarGroups = null;
        if (!this.loaded && !this.isCoverStories()) {
            if (this.refreshing.get()) {
                return;
            }

            // Followed sections keep their items while other observers besides the owners remain.
            byte neededObservers = 1;
            // With no database id the threshold is 1, so items go only when no observer remains. A
            // stored, visible section releases below 2 observers and a stored, hidden one below 3:
            // a hidden stored section with 2 observers gives 2 < 3 and is released.
            if (this.hasDatabaseId()) {
                neededObservers = (byte) (this.visibleToUser ? 2 : 3);
            }

            if (this.items != null && this.observers.length < neededObservers) {
                // Pending writes are flushed while the items are still present. replaceItems(null)
                // then moves those items into pendingItems, which was emptied just above.
                this.saveChanges();
                this.replaceItems((List) null);
                this.itemsFromCache = false;
            }
        }

    }

    /**
     * Forces a load, then searches the live items before the displaced pendingItems and returns
     * the first match, or null.
     */
    public final FeedItem findItem(String id) {
        this.getItems();
        Iterator<FeedItem> iterator = this.items.iterator();

        FeedItem match;
        while (iterator.hasNext()) {
            FeedItem item = iterator.next();
            match = this.findItemIn(item, id);
            if (match != null) {
                return match;
            }
        }

        if (this.pendingItems != null) {
            iterator = this.pendingItems.iterator();

            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                FeedItem pendingItem = iterator.next();
                match = this.findItemIn(pendingItem, id);
            } while (match == null);

            return match;
        } else {
            return null;
        }
    }

    /**
     * Returns null when nothing matches. Callers pass a non-null item, and getPrimaryItem must not
     * return null.
     */
    private FeedItem findItemIn(FeedItem item, String id) {
        Iterator<FeedItem> iterator;
        FeedItem nestedItem;
        while (!item.isGroup()) {
            if (item.id != null && item.id.equals(id)) {
                return item;
            }

            // A wrapper item can match through its primary item or through that item's original,
            // and the matched inner item is returned instead of the wrapper.
            if (item.getPrimaryItem().id != null && item.getPrimaryItem().id.equals(id)) {
                return item.getPrimaryItem();
            }

            if (item.getPrimaryItem().getOriginal().id != null && item.getPrimaryItem().getOriginal().id.equals(id)) {
                return item.getPrimaryItem().getOriginal();
            }

            // Children of a non-group item are compared by id one level deep only, and once
            // children exist the search ends with them even when none matches.
            if (item.items != null && !item.items.isEmpty()) {
                iterator = item.items.iterator();

                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    nestedItem = iterator.next();
                } while (nestedItem.id == null || !nestedItem.id.equals(id));

                return nestedItem;
            }

            if (!item.isActivityItem()) {
                return null;
            }

            // Activity items continue the search with the item they refer to, looping back through
            // the same checks.
            item = item.refersTo;
        }

        // Groups match on their own id, or else recurse fully into each child in order.
        if (item.id != null && item.id.equals(id)) {
            return item;
        } else if (item.items != null) {
            iterator = item.items.iterator();

            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                nestedItem = iterator.next();
                item = this.findItemIn(nestedItem, id);
            } while (item == null);

            return item;
        } else {
            return null;
        }
    }

    /**
     * Does nothing while a refresh is running. A released (null) item list stays null instead of
     * becoming empty. With an empty list, pickTocItem clears topItem and notifies observers; the
     * cached items are then cleared.
     */
    public final void reset() {
        if (!this.refreshing.get()) {
            if (this.items != null) {
                this.items = new ArrayList();
            }

            this.coverItem = null;
            this.sidebarGroups = new ArrayList(4);
            this.pickTocItem((Runnable) null);
            SectionDataCache.clearItems(this);
        }

    }

    @Override
    public final int getId() {
        return this.databaseId;
    }

    @Override
    public final String getKey() {
        return "sections";
    }

    final User getUser() {
        if (this.user == null) {
            this.user = FlipboardManager.instance.user;
        }

        return this.user;
    }

    private boolean hasDatabaseId() {
        return this.databaseId != 0;
    }

    /**
     * Stored sections and followed authors both count as followed.
     */
    public final boolean isFollowing() {
        return this.hasDatabaseId() || this.tocSection.isFollowingAuthor;
    }

    public final boolean isCoverStories() {
        // Fast path: the remoteid already holds the shared instance.
        if (COVER_STORIES_REMOTE_ID == this.tocSection.remoteid) {
            return true;
        } else {
            // Swap in the shared instance so the next check matches by reference.
            if (COVER_STORIES_REMOTE_ID.equals(this.tocSection.remoteid)) {
                this.tocSection.remoteid = COVER_STORIES_REMOTE_ID;
            } else {
                return false;
            }

            return true;
        }
    }

    /**
     * remoteId must be non-null. A bare id also matches its "auth/" form: "x" matches a stored
     * "auth/x", but "auth/x" does not match a stored "x".
     */
    public final boolean matchesRemoteId(String remoteId) {
        boolean match = remoteId.equals(this.tocSection.remoteid) || remoteId.equals(this.tocSection.unreadRemoteid);
        if (!match && !remoteId.startsWith("auth/")) {
            String prefixedId = "auth/" + remoteId;
            match = prefixedId.equals(this.tocSection.remoteid) || prefixedId.equals(this.tocSection.unreadRemoteid);
        }

        return match;
    }

    public final boolean matchesLink(FeedSectionLink link) {
        return link != null && link.remoteid != null && this.matchesRemoteId(link.remoteid);
    }

    /**
     * Returns true only on a real state change, and only then notifies IN_PROGRESS with the new
     * value; setting the same value twice notifies once.
     */
    public final boolean setRefreshing(boolean isRefreshing) {
        boolean notify = this.refreshing.getAndSet(isRefreshing) != isRefreshing;
        if (notify) {
            this.notifyObservers(Section$Message.IN_PROGRESS, Boolean.valueOf(isRefreshing));
        }

        return notify;
    }

    /**
     * When the remoteid names a known service that the user has no account for, the login screen
     * opens for that service instead of the section.
     */
    public final Intent getIntent(Context context, Bundle source) {
        if (FlipboardManager.instance.hasService(this.tocSection.remoteid) && this.getUser().getAccount(this.tocSection.remoteid) == null) {
            Intent intent = new Intent(context, ServiceLoginActivity.class);
            intent.putExtra("service", this.tocSection.remoteid);
            intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginTOC");
            return intent;
        } else {
            return getIntent(context, this.tocSection.remoteid, source);
        }
    }

    /**
     * The section id travels under "sid", and the source bundle is attached only when one is
     * given.
     */
    public static Intent getIntent(Context context, String sectionId, Bundle source) {
        Intent intent = new Intent(context, SectionTabletActivity.class);
        intent.putExtra("sid", sectionId);
        if (source != null) {
            intent.putExtra("extra_content_discovery_from_source", source);
        }

        return intent;
    }

    /**
     * Skipped when the feed is frozen, when the section is local, or on on-demand mobile networks
     * unless the fetch is immediate. Returns true only when the request accepted the section and
     * was enqueued.
     */
    public final boolean fetchUpdate(boolean immediate, Callback<Object> callback, Bundle source) {
        if (!FlipboardManager.instance.isFeedFrozen() && (immediate || !NetworkManager.sharedInstance.isOnDemandMobile()) && !this.isLocal) {
            Flap$UpdateRequest request = FlipboardManager.instance.getFlap().createUpdateRequest(this.getUser(), immediate);
            if (request.addSection(this, (String) null, source)) {
                if (callback != null) {
                    request.callback = callback;
                }

                request.enqueue();
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true whenever the gate passes, even for local sections or when addSection refuses
     * the section. Without itemId the page key comes from the last loaded item; with no items it
     * is null.
     */
    public final boolean fetchMore(boolean immediate, String itemId, Bundle source) {
        if (!FlipboardManager.instance.isFeedFrozen() && !this.hasMoreItems && !this.loadingSuppressed && (immediate || !NetworkManager.sharedInstance.isOnDemandMobile())) {
            if (!this.isLocal) {
                Flap$UpdateRequest request = FlipboardManager.instance.getFlap().createUpdateRequest(this.getUser(), immediate);
                String pageKey = itemId;
                if (itemId == null) {
                    List<FeedItem> items = this.items;
                    pageKey = items != null && items.size() > 0 ? items.get(items.size() - 1).getPageKey() : null;
                }

                if (request.addSection(this, pageKey, source)) {
                    request.enqueue();
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The first item that tryPickTocItem accepts wins. If none qualifies and a top item existed,
     * it is cleared, the section is marked for saving, the runnable runs and observers get
     * NEW_TOC_ITEM with null.
     */
    public final void pickTocItem(Runnable runnable) {
        List<FeedItem> items = this.items;
        if (items != null) {
            Iterator<FeedItem> iterator = items.iterator();

            while (iterator.hasNext()) {
                FeedItem candidate = iterator.next();
                if (this.tryPickTocItem(candidate, runnable)) {
                    return;
                }
            }

            if (this.topItem != null) {
                this.setTopItem((FeedItem) null);
                this.markUpdated(true);
                if (runnable != null) {
                    runnable.run();
                }

                this.notifyObservers(Section$Message.NEW_TOC_ITEM, (Object) null);
            }
        } else {
            // Items are not loaded yet, so the choice is deferred to a background task (Section$LoadItemsThenPickTocItem)
            // that receives the same runnable.
            FlipboardManager.instance.runInBackground("Section:pickTOCItem", new Section$LoadItemsThenPickTocItem(this, runnable));
        }

    }

    /**
     * Rejects null, typeless, cover, sidebar and id-less items, and items that isItemInSection
     * reports. Groups are searched child by child. Leaves need a display title or an image.
     */
    final boolean tryPickTocItem(FeedItem item, Runnable runnable) {
        if (item != null && item.type != null && !item.type.equals("sectionCover") && !item.type.equals("sidebar") && item.id != null) {
            if (this.isItemInSection(item)) {
                Object[] logArgs = new Object[]{item};
                return false;
            } else if (item.isGroup()) {
                for (int i = 0; i < item.items.size(); ++i) {
                    if (this.tryPickTocItem(item.items.get(i), runnable)) {
                        return true;
                    }
                }

                return false;
            } else if (ItemDisplayUtil.getDisplayTitle(item) == null && item.getImageUrl() == null) {
                return false;
            } else {
                // An accepted item returns true even when it equals the current top item, which
                // stops the scan. Only a real change runs the runnable, notifies NEW_TOC_ITEM and
                // marks the section for saving.
                FeedItem oldTopItem = this.topItem;
                this.setTopItem(item);
                if (oldTopItem == null || !oldTopItem.equals(item)) {
                    if (runnable != null) {
                        runnable.run();
                    }

                    Object[] logArgs = new Object[]{this.tocSection.remoteid, oldTopItem == null ? null : oldTopItem.id, item.id};
                    this.notifyObservers(Section$Message.NEW_TOC_ITEM, this.topItem);
                    this.markUpdated(true);
                }

                return true;
            }
        } else {
            Object[] logArgs = new Object[]{item};
            return false;
        }
    }

    public final boolean sameRemoteId(Section other) {
        return JavaUtil.equalsNullSafe(this.tocSection.remoteid, other.tocSection.remoteid);
    }

    /**
     * Returns the user's muted status of the item for this section's remoteid.
     */
    public final boolean isItemInSection(FeedItem item) {
        return this.getUser().isItemMuted(item, String.valueOf(this.tocSection.remoteid));
    }

    /**
     * Overwrites needsSave instead of setting it, so passing false cancels an earlier request to
     * save the items.
     */
    public final void markUpdated(boolean needsSave) {
        this.lastUpdatedTime = System.currentTimeMillis();
        this.needsSave = needsSave;
    }

    /**
     * meta.modified is cleared as soon as the background write (Section$SaveRow) is posted, before the
     * write runs; the items are saved synchronously on the calling thread.
     */
    public final void saveChanges() {
        if (this.meta.modified) {
            Object[] logArgs = new Object[]{this};
            FlipboardManager.instance.runInBackground("Section:saveChanges", new Section$SaveRow(this));
            this.meta.modified = false;
        }

        if (this.needsSave) {
            SectionDataCache.saveItems(this);
            this.needsSave = false;
        }

    }

    /**
     * coverIsFirstAuthor stays true only when every item's primary author has the same non-null
     * username, and an empty list leaves it true. For authors [a, a, null] the third item makes it
     * false and stops the loop.
     */
    final void updateCover() {
        this.coverIsFirstAuthor = true;
        List<FeedItem> items = this.items;
        if (items != null) {
            FeedItem cover = null;
            String author = null;
            Iterator<FeedItem> iterator = items.iterator();

            while (iterator.hasNext()) {
                FeedItem item = iterator.next();
                // Only the first valid "sectionCover" becomes the cover, and the early break means
                // covers after the first author mismatch are not seen. A previous coverItem stays
                // when none is found.
                if ("sectionCover".equals(item.type) && ItemUtil.isValidItem(item) && cover == null) {
                    cover = item;
                }

                FeedItem primary = item.getPrimaryItem();
                if (author == null && primary.authorUsername != null) {
                    author = primary.authorUsername;
                } else if (primary.authorUsername == null || !author.equals(primary.authorUsername)) {
                    this.coverIsFirstAuthor = false;
                    break;
                }
            }

            if (cover != null) {
                this.coverItem = cover;
            }

        }
    }

    /**
     * Every call marks meta modified and pushes the shared save task back.
     */
    public final void scheduleSave() {
        this.meta.modified = true;
        if (this.saveTask == null) {
            this.saveTask = new Section$SaveTask(this);
        }

        this.saveTask.postpone();
    }

    @Override
    public String toString() {
        return Format.format("Section[id=%d, pos=%d: service=%s, sectionId=%s, remoteId=%s, unreadRemoteId=%s, title=%s, nitems=%d, meta=%s, observers=%s]",
                Integer.valueOf(this.databaseId), Integer.valueOf(this.position), this.tocSection.service, this.sectionId,
                this.tocSection.remoteid, this.tocSection.unreadRemoteid, this.getDisplayTitle(),
                Integer.valueOf(this.items != null ? this.items.size() : 0), this.meta, Integer.valueOf(this.observers.length));
    }

    /**
     * Item type 4 is handled as a ConfigSection, and type 8 only when its type is "feed"; every
     * other item, and null, yields null.
     */
    public static Section fromListItem(ContentDrawerListItem listItem) {
        if (listItem == null) {
            return null;
        } else if (listItem.getItemType() == 4) {
            return new Section((ConfigSection) listItem);
        } else if (listItem.getItemType() != 8 || !((SectionListItem) listItem).type.equals("feed")) {
            return null;
        } else {
            return new Section((SectionListItem) listItem);
        }
    }

    /**
     * Same mapping as fromListItem, returning just the remoteid; here a null list item type is
     * also tolerated.
     */
    public static String getRemoteIdFromListItem(ContentDrawerListItem listItem) {
        if (listItem != null) {
            if (listItem.getItemType() == 4) {
                return String.valueOf(((ConfigSection) listItem).remoteid);
            }

            if (listItem.getItemType() == 8 && ((SectionListItem) listItem).type != null && ((SectionListItem) listItem).type.equals("feed")) {
                return ((SectionListItem) listItem).remoteid.toString();
            }
        }

        return null;
    }

    public final boolean isMagazine() {
        return this.tocSection.feedType != null && this.tocSection.feedType.equals("magazine");
    }

    public final boolean isTopic() {
        return this.tocSection.feedType != null && this.tocSection.feedType.equals("topic");
    }

    public final boolean isProfile() {
        return this.tocSection.feedType != null && this.tocSection.feedType.equals("profile");
    }

    /**
     * A live feed is fetched again every minute while it is shown.
     */
    public final boolean isLive() {
        return "live".equals(this.tocSection.feedType);
    }

    /**
     * A magazine whose contributor list (see loadContributors) names anyone.
     */
    public final boolean isCollaborative() {
        return this.commentary != null && !this.commentary.isEmpty();
    }

    /**
     * Only a section that fetches from the server can be refreshed.
     */
    public final boolean shouldShowRefreshItem() {
        return !this.isLocal;
    }

    /**
     * A topic opens with its own topic header in place of the section header.
     */
    public final boolean hasHeader() {
        return !this.isTopic();
    }

    /**
     * A null uid or the uid "0" never owns a profile.
     */
    public final boolean isOwnProfile() {
        if (this.isProfile()) {
            String currentUserId = FlipboardManager.instance.user.uid;
            if (currentUserId != null && !currentUserId.equals("0")) {
                return currentUserId.equals(this.tocSection.userid);
            }
        }

        return false;
    }

    public final boolean isFlipboardProfile() {
        return this.isProfile() && "flipboard".equals(this.tocSection.service);
    }

    /**
     * True only for Flipboard profiles with a sidebar group holding a render hint whose style is
     * "profile" and type is "pageboxProfile", both compared ignoring case.
     */
    public final boolean hasProfileSidebar() {
        if (this.isFlipboardProfile()) {
            List<SidebarGroup> sidebarGroups = this.sidebarGroups;
            if (sidebarGroups != null) {
                Iterator<SidebarGroup> groupIterator = sidebarGroups.iterator();

                groups:
                while (groupIterator.hasNext()) {
                    SidebarGroup group = groupIterator.next();
                    Iterator<SidebarGroup$RenderHints> hintIterator = group.renderHints.iterator();

                    while (true) {
                        SidebarGroup$RenderHints hint;
                        do {
                            if (!hintIterator.hasNext()) {
                                continue groups;
                            }

                            hint = hintIterator.next();
                        } while (!"profile".equalsIgnoreCase(hint.style));

                        if ("pageboxProfile".equalsIgnoreCase(hint.type)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public final boolean hasSectionCover() {
        return this.coverItem != null;
    }

    /**
     * A null uid or the uid "0" owns nothing.
     */
    public final boolean isOwnedBy(User currentUser) {
        String currentUserId = currentUser.uid;
        return currentUserId != null && !currentUserId.equals("0") && currentUserId.equals(this.tocSection.userid);
    }

    /**
     * "sidebar" replaces all groups and the profile fields of meta. "group" merges into a matching
     * group or waits in the pending queue. "EOS" retries the queue, drops entries still unmatched,
     * saves and notifies NEW_SIDEBAR_DATA. Other types are ignored.
     */
    final void handleSidebarItem(FeedItem item, Section$UpdateObserver updateObserver) {
        if (item.sidebarType.equals("sidebar")) {
            this.sidebarGroups = new ArrayList(item.groups);
            this.meta.profileSectionLink = item.profileSectionLink;
            this.meta.profileBackgroundImage = item.profileBackgroundImage;
            this.sidebarLoaded = false;
        } else if (item.sidebarType.equals("group")) {
            if (this.mergeSidebarGroup(item) == null) {
                if (this.pendingSidebarGroups == null) {
                    this.pendingSidebarGroups = new ArrayList();
                }

                this.pendingSidebarGroups.add(item);
            }
        } else if (item.sidebarType.equals("EOS")) {
            if (this.pendingSidebarGroups != null) {
                Iterator<FeedItem> pendingIterator = this.pendingSidebarGroups.iterator();

                while (pendingIterator.hasNext()) {
                    FeedItem pendingItem = pendingIterator.next();
                    this.mergeSidebarGroup(pendingItem);
                }
            }

            this.pendingSidebarGroups = null;
            this.meta.modified = true;
            this.scheduleSave();
            this.notifyObservers(Section$Message.NEW_SIDEBAR_DATA, (Object) null);
            this.sidebarLoaded = true;
            // END_UPDATE is sent only when an update is in progress and an observer can build its
            // end state; getItems passes null, so replays never end an update.
            if (this.sidebarUpdating && updateObserver != null) {
                this.sidebarUpdating = false;
                this.notifyObservers(Section$Message.END_UPDATE, updateObserver.buildEndState());
            }

            SectionDataCache.saveSidebar(this);
        }

    }

    /**
     * The first group with an equal groupId has its items replaced and gets the impression value
     * only when the item carries one. Returns null when there are no groups or no match.
     */
    private SidebarGroup mergeSidebarGroup(FeedItem item) {
        SidebarGroup matchingGroup = null;
        List<SidebarGroup> sidebarGroups = this.sidebarGroups;
        if (sidebarGroups != null) {
            this.sidebarLoaded = false;

            for (int i = 0; i < sidebarGroups.size() && matchingGroup == null; ++i) {
                SidebarGroup group = sidebarGroups.get(i);
                if (item.groupId.equals(group.groupId)) {
                    matchingGroup = group;
                }
            }

            if (matchingGroup != null) {
                matchingGroup.clearItems();
                matchingGroup.addItems(item.items);
                if (item.impressionValue != null) {
                    matchingGroup.setImpressionValue(item.impressionValue);
                }
            }
        }

        return matchingGroup;
    }

    /**
     * Asks the server for the magazine's contributors by remoteid, and Section$ContributorsObserver relays the result
     * to the given observer.
     */
    public final void loadContributors(Flap$TypedResultObserver<FLObject> observer) {
        (new Flap$MagazineContributorsRequest(FlipboardManager.instance, FlipboardManager.instance.user)).requestContributors(this.tocSection.remoteid, new Section$ContributorsObserver(this, observer));
    }
}
