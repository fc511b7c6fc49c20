/*
 * Sends remote searches to the Flap client and runs local searches over the current user's
 * Flipboard profile, visible sections and magazines. On its first call, searchLocal builds a
 * cached list of LocalSearchableItem wrappers. The list is kept in the instance, and nothing here
 * rebuilds it. Each wrapper keeps its title lower-cased as searchText. A local search is a
 * substring test of that text against the lower-cased query, skips duplicate remote ids and stops
 * at three hits, which go to the observer on the calling thread. The isFlipboardSearch flag, fixed
 * at construction, decides the feed type of every wrapper.
 */
package flipboard.service;

import flipboard.model.ConfigService;
import flipboard.model.Magazine;
import flipboard.model.SearchResultItem;
import flipboard.model.TocSection;
import flipboard.model.UserService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Search combines topics, users and web results. The search query is forwarded to
 * the Flap server.
 *
 * Responsibilities:
 *  - Create search requests to the Flap server.
 *  - Local searches over the user's profile, sections and magazines.
 */

public class FLSearchManager {

    final int version = 1;

    /**
     * Read by the inner class constructors: true yields topic, magazine, profile or source feed
     * types, while false marks every local result as a third-party result.
     */
    boolean isFlipboardSearch;
    /**
     * Null until the first searchLocal call, then filled once and reused by every later local
     * search.
     */
    private List<LocalSearchableItem> searchableItems;

    /**
     * Set only by the remote search, so these hold the last remote query and type and are never
     * updated by searchLocal.
     */
    public String query;
    public Flap$SearchType searchType;

    public FLSearchManager(boolean isFlipboardSearch) {
        this.isFlipboardSearch = isFlipboardSearch;
    }

    public final void search(String query, Flap$SearchType searchType, Flap$SearchObserver observer, String remoteid, int offset) {
        this.query = query;
        this.searchType = searchType;
        // The current user is passed along, and results reach the observer through the Flap client
        // rather than through this method.
        FlipboardManager.instance.getFlap().createSearchRequest(FlipboardManager.instance.user, query, searchType, observer, remoteid, offset);
    }

    public final void searchLocal(String query, LocalSearchObserver observer) {

        Map<String, ConfigService> serviceMap = FlipboardManager.instance.serviceMap;
        // Adds a "flipsearch" service entry to the shared service map only when it is absent, so
        // repeated calls leave any existing entry untouched.
        if(!serviceMap.containsKey("flipsearch")) {
            ConfigService configService = new ConfigService();
            configService.id = "flipsearch";
            configService.subsectionMethodName = "v1/social/sectionList";
            serviceMap.put(configService.id, configService);
        }

        // Build up a list of searchable items.
        if(searchableItems == null) {
            searchableItems = new ArrayList<LocalSearchableItem>();
            if (!FlipboardManager.instance.user.hasNoFlipboardAccount()) {
                Account account = FlipboardManager.instance.user.getAccount("flipboard");
                // The account constructor reads profileSection.remoteid for Flipboard accounts, so
                // this check keeps it from running on a missing profile section.
                if(account.userService.profileSection != null && account.userService.profileSection.remoteid != null)
                    searchableItems.add(new LocalSearchableItem(account));
            }

            List<Section> sectionList = FlipboardManager.instance.user.sections;

            if(sectionList != null) {

                for(Section section : sectionList) {
                    TocSection sectionTocItem = section.tocSection;

                    // The Section constructor dereferences tocSection directly, so this null check
                    // must come first; hidden sections are left out as well.
                    if(sectionTocItem != null && sectionTocItem.remoteid != null && !section.isHidden()) {
                        searchableItems.add(new LocalSearchableItem(section));
                    }
                }
            }

            List<Magazine> magazineList = FlipboardManager.instance.user.getMagazines();

            if(magazineList != null) {
                for(Magazine magazine : magazineList) {
                    if(magazine.remoteid != null)
                        searchableItems.add(new LocalSearchableItem(magazine));
                }
            }
        }

        // Search...
        List<SearchResultItem> allItems = new ArrayList<SearchResultItem>();
        // Holds the remote ids already returned, so an entry that is both a followed section and a
        // magazine appears once, and the first in profile, section, magazine order wins.
        HashSet<String> resultRemoteIdSet = new HashSet<String>();
        for(LocalSearchableItem item : searchableItems) {
            // query must be non-null. For example, "Tech" lowers to "tech" and matches a title
            // "Tech News". An empty query matches every item, because every string contains "".
            if(item.remoteid != null && item.searchText.contains(query.toLowerCase())) {
                if(!resultRemoteIdSet.contains(item.remoteid)) {
                    allItems.add(item);
                    resultRemoteIdSet.add(String.valueOf(item.remoteid));

                    // Caps the result at three distinct items, so the id set handed over holds
                    // exactly the ids of the returned items.
                    if(allItems.size() == 3)
                        break;
                }
            }
        }
        // Called even when nothing matched, with an empty list and an empty set.
        observer.onResults(allItems, resultRemoteIdSet);
    }

    /**
     * Non-static so that its constructors can read the enclosing manager's isFlipboardSearch. Only
     * the title is searchable; description, service and image are display data.
     */
    public class LocalSearchableItem extends SearchResultItem {
        String searchText;

        public LocalSearchableItem(Section section) {
            super();

            remoteid = section.tocSection.remoteid;
            title = section.getDisplayTitle();
            imageURL = section.tocSection.getImage();
            TocSection sectionTocItem = section.tocSection;

            // Checks run in order, topic, then magazine, then profile, and any other section
            // counts as a source.
            if(isFlipboardSearch) {
                if(section.isTopic()) {
                    feedType = FEED_TYPE_TOPIC;
                }
                else if(section.isMagazine())
                    feedType = FEED_TYPE_MAGAZINE;
                else if(section.isProfile())
                    feedType = FEED_TYPE_PROFILE;
                else
                    feedType = FEED_TYPE_SOURCE;
            }
            else {
                feedType = FEED_TYPE_3RD_PARTY_RESULT;
            }

            if (sectionTocItem != null) {

                // When the service equals the section's own remote id and the user holds that
                // service's account, the account name becomes the description. If that account
                // lookup returns null, the description stays unset.
                if (section.tocSection != null &&
                        section.tocSection.service != null &&
                        section.tocSection.service.equals(section.tocSection.remoteid) &&
                        section.getUser().hasAccount(section.tocSection.service)) {

                    Account account = FlipboardManager.instance.user.getAccount(section.tocSection.service);
                    if (account != null)
                        description = account.getName();
                }
                else
                    description = sectionTocItem.description;


                imageURL = sectionTocItem.getImage();
                service = sectionTocItem.service;
            }

            // With a null title, searchText is empty and can match only an empty query.
            StringBuilder builder = new StringBuilder();
            if(title != null)
                builder.append(title);

            searchText = builder.toString().toLowerCase();
        }

        public LocalSearchableItem(Magazine magazine) {
            super();

            remoteid = magazine.remoteid;
            title = magazine.title;
            imageURL = magazine.imageURL;
            description = magazine.description;

            if(isFlipboardSearch)
                feedType = FEED_TYPE_MAGAZINE;
            else
                feedType = FEED_TYPE_3RD_PARTY_RESULT;

            StringBuilder builder = new StringBuilder();
            if(title != null)
                builder.append(title);

            searchText = builder.toString().toLowerCase();
        }

        public LocalSearchableItem(Account account) {
            super();

            UserService userService = account.userService;

            // Flipboard accounts are identified by their profile section's remote id, and other
            // services by the service user's remote id.
            if("flipboard".equals(account.getService()))
                remoteid = userService.profileSection.remoteid;
            else
                remoteid = userService.remoteid;

            title = account.getName();
            description = account.userService.screenname;
            imageURL = userService.getProfileImage();

            if(isFlipboardSearch)
                feedType = FEED_TYPE_PROFILE;
            else
                feedType = FEED_TYPE_3RD_PARTY_RESULT;

            StringBuilder builder = new StringBuilder();
            if(title != null)
                builder.append(title);

            service = userService.name;

            searchText = builder.toString().toLowerCase();
        }
    }

    public static interface LocalSearchObserver {
        public  void onResults(List<SearchResultItem> searchResults, HashSet<String> resultRemoteIdSet);
    }

    /**
     * Returns true when at least one character survives trim(). For example, "  " gives false and
     * " a " gives true.
     */
    public static boolean isNotBlank(String string) {
        return string != null && string.trim().length() > 0;
    }


}
