/*
 * Shows a section as flippable pages. A flip container starts with a loading page, and the
 * section's items are grouped onto page templates off the main thread, then added as pages in
 * batches of three. processNewItems queues the items not yet on a page in ungroupedItems. addPages
 * copies that queue, the groups and the sidebars for a background grouper, and addingPages keeps
 * it to one batch at a time. Flip messages are passed to handlers on the main thread. Every change
 * keeps groups index for index with the flip container's pages, and checkPageCountMatch logs when
 * they differ.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Bus;

import flipboard.activities.EditMagazineActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlipTransitionViews$Message;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.gui.item.CoverSectionItemView;
import flipboard.gui.item.ItemView;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Invite;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.Flap$AcceptContributorInviteRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.usage.UsageEvent;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows a section as pages of items that the user flips through: groups the section's items onto
 * page templates, adds pages as the user nears the end, and refreshes when flipped past the start.
 */
public class SectionFragment extends FlipboardFragment implements SectionScrubber$ScrubberListener {
    /** Carries DetailActivity's snapshot requests to the fragment showing that section. */
    public static final Bus bus = new Bus();
    /** Item types whose likes and comments are fetched while they are on screen. */
    public static final Set<String> activityFetchTypes = new HashSet<>(Arrays.asList("post", "status", "image", "video", "audio", "album"));
    /** Sidebar types that can be shown as a pagebox on a page. */
    public static final Set<String> pageboxTypes = new HashSet<>(Arrays.asList(SidebarGroup$RenderHints.PAGEBOX_GRID, SidebarGroup$RenderHints.PAGEBOX_LIST));
    /**
     * Cached on the first getBackupTemplate call. If no template holds exactly one item it stays
     * null, and the search repeats on every call.
     */
    private static SectionPageTemplate backupTemplate;
    /**
     * The number of pages per batch for processNewItems and loadMoreIfNeeded. It is also how close
     * to the last page the user must be before more are loaded.
     */
    private static final int PAGES_PER_BATCH = 3;

    final FlipboardManager flipboardManager = FlipboardManager.instance;
    public Section section;
    public FlipTransitionViews tabletViews;
    public SectionScrubber scrubber;
    LoadingPage loadingPage;
    public Bundle savedState;
    /**
     * One Group per page, in the flip container's order. insertGroup requires the UI thread.
     */
    final List<Group> groups = new ArrayList<>();
    /**
     * Synchronized because addPages hands this list itself to the background grouper, along with a
     * copy of it.
     */
    final List<FeedItem> ungroupedItems = Collections.synchronizedList(new ArrayList<FeedItem>());
    /**
     * Sidebars waiting to become pages or pageboxes. insertPageboxPages removes each one it
     * places.
     */
    final List<SidebarGroup> sidebarGroups = new ArrayList<>();
    List<FeedItem> debugItems;
    /**
     * True while a batch is being grouped. addPages sets it only when it was false, and refreshes,
     * old-page removal and loading more all wait or return while it is set.
     */
    final AtomicBoolean addingPages = new AtomicBoolean();
    /**
     * The index in groups of the page being shown. selectPage sets it from the flip view, and
     * trimStalePages lowers it as pages are dropped.
     */
    int currentViewIndex;
    boolean isTablet;
    boolean magazineSection;
    boolean firstTimeOnboarding;
    boolean openedFromThirdParty;
    boolean pageChangePending;
    boolean initialPagesLoaded;
    public boolean hasGap;
    public boolean itemsChanged;
    SectionFragment$FLipHintType flipHintType = SectionFragment$FLipHintType.none;
    FeedItem sectionCoverItem;
    Group appCoverGroup;
    Group profileGroup;
    FLAdManager adManager;
    final Map<String, FLAdManager> adManagers = new HashMap<>();
    public FLAudioManager audioManager;
    public Observer audioObserver;
    FlipTransitionViews.HopTask hopTask;
    CoverSectionItemView coverItemView;
    private Observer sectionObserver;
    private Observer<Object, FlipTransitionViews$Message, FlipTransitionBase.Direction> flipObserver;
    /**
     * Registered on bus only between onResume and onPause.
     */
    private final SectionFragment$DetailActivityCommunicationsLink detailLink = new SectionFragment$DetailActivityCommunicationsLink(this);
    /**
     * Zero means no session is open; endSession reports the time elapsed since this value and then
     * resets it to zero.
     */
    private long sessionStart;

    /**
     * The arguments carry everything onCreate and onCreateView read. The flip hint travels as the
     * enum's name, so that valueOf can restore it.
     */
    public static SectionFragment newInstance(String sectionId, boolean isTablet, boolean launchedFromSamsung, boolean launchedWithSearchIntent, SectionFragment$FLipHintType flipHint, Bundle source) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putString("sid", sectionId);
        args.putBoolean("extra_is_tablet", isTablet);
        args.putBoolean("extra_launched_from_samsung", launchedFromSamsung);
        args.putBoolean("launched_by_sstream", launchedWithSearchIntent);
        args.putString("extra_show_flip_hint_toast", flipHint.name());
        args.putBundle("extra_content_discovery_from_source", source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @return the template of a page that shows a single item
     */
    public static SectionPageTemplate getBackupTemplate() {
        if (backupTemplate == null) {
            for (SectionPageTemplate template : FlipboardApplication.instance.sectionPageTemplates) {
                // The first single-item template in the application's list is the one kept.
                if (template.getNumberOfItems() == 1) {
                    backupTemplate = template;
                    break;
                }
            }
        }
        return backupTemplate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String sectionId = args.getString("sid");
        // An id the user doesn't have yet gets a new Section, which is recorded as pending with
        // the user.
        section = flipboardManager.user.getSectionByRemoteId(sectionId);
        if (section == null) {
            section = new Section(sectionId, null, null, null, false);
            flipboardManager.user.addPendingSection(section);
        }
        magazineSection = section.isMagazine();
        // Either the Samsung launch flag or the search-intent flag counts as being opened from a
        // third party.
        openedFromThirdParty = args.getBoolean("extra_launched_from_samsung") || args.getBoolean("launched_by_sstream");
        // Without the key flipHintType stays none; valueOf throws on a name that isn't one of the
        // enum's constants.
        if (args.containsKey("extra_show_flip_hint_toast")) {
            flipHintType = SectionFragment$FLipHintType.valueOf(args.getString("extra_show_flip_hint_toast"));
        }
        audioManager = FLAudioManager.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        FrameLayout root = new FrameLayout(activity);
        tabletViews = new SectionTabletView(activity, this);
        root.addView(tabletViews, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabletViews.setOnTouchListener(new SectionFragmentHopCancelTouchListener(this));
        // Only tablets get a scrubber, and isTablet is derived from it, so later code tests
        // scrubber for null.
        if (getArguments().getBoolean("extra_is_tablet")) {
            scrubber = (SectionScrubber) inflater.inflate(R.layout.section_scrubber, root, false);
            scrubber.setScrubberListener(this);
            root.addView(scrubber);
        }
        isTablet = scrubber != null;

        flipObserver = new Observer<Object, FlipTransitionViews$Message, FlipTransitionBase.Direction>() {
            @Override
            public void notify(Object views, FlipTransitionViews$Message message, FlipTransitionBase.Direction direction) {
                onFlipMessage(message, direction);
            }
        };
        tabletViews.addFlipObserver(flipObserver);

        // A new view starts with no groups and with index 0, matching the empty flip view just
        // built.
        groups.clear();
        currentViewIndex = 0;
        loadingPage = new LoadingPage(activity, section);
        // Until items arrive this is the only page. It is not in groups, which is why
        // checkPageCountMatch stays quiet while loadingPage is set.
        tabletViews.addFlippableView(-1, loadingPage);

        sectionObserver = new SectionFragmentSectionObserver(this);
        section.addObserver(sectionObserver);
        // The ad server is asked for an ad page; an ad that comes is placed by SectionFragmentAdObserver
        adManager = FLAdManager.create(section.tocSection.remoteid);
        adManager.addObserver(new SectionFragmentAdObserver(this));
        final FLAdManager ads = adManager;
        // The reset runs off the main thread through runInBackground.
        flipboardManager.runInBackground("SectionFragment:resetAds", new Runnable() {
            @Override
            public void run() {
                ads.reset(0, 0);
            }
        });
        // Items the section already holds are paged at once. Otherwise an update is fetched and
        // passed the discovery source bundle.
        if (section.items != null && !section.items.isEmpty()) {
            processNewItems(section.getItems(), false);
        } else {
            section.fetchUpdate(true, null, getArguments().getBundle("extra_content_discovery_from_source"));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means snapshot requests reach only the
        // fragment in the foreground.
        bus.register(detailLink);
        if (tabletViews != null) {
            tabletViews.onResume();
        }
        beginSession();
    }

    @Override
    public void onPause() {
        // The session closes with background as where the user went; onResume opens the next one.
        endSession(UsageEvent.SectionNavFrom.background);
        if (tabletViews != null) {
            tabletViews.onPause();
        }
        bus.unregister(detailLink);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The observers are detached before tabletViews is cleared. A null tabletViews is what
        // most methods here treat as having no view.
        section.removeObserver(sectionObserver);
        if (tabletViews != null) {
            tabletViews.removeFlipObserver(flipObserver);
        }
        if (audioManager != null && audioObserver != null) {
            audioManager.removeObserver(audioObserver);
            audioObserver = null;
        }
        tabletViews = null;
        super.onDestroyView();
    }

    private void onFlipMessage(FlipTransitionViews$Message message, FlipTransitionBase.Direction direction) {
        // Each case hands its work to the main thread through runOnMainThread.
        switch (message) {
            case FLIP_WILL_COMPLETE:
                flipboardManager.runOnMainThread(new SectionFragmentFlipCompletingHandler(this));
                break;
            case FLIP_FINISHED:
                // The handler gets the step size 1 and currentViewIndex minus step. With index 5,
                // a forward flip passes 4 and a backward flip passes 6.
                int step = direction == FlipTransitionBase.Direction.NEXT ? 1 : -1;
                flipboardManager.runOnMainThread(new SectionFragmentFlipFinishedHandler(this, Math.abs(step), currentViewIndex - step, direction));
                break;
            case FLIPS_IDLE:
                flipboardManager.runOnMainThread(new SectionFragmentFlipsIdleHandler(this));
                break;
            case FLIP_NEXT_TO_LOAD_MORE:
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreIfNeeded();
                    }
                });
                break;
            default:
                break;
        }
    }

    FlipTransitionViews getFlipViews() {
        return tabletViews;
    }

    /**
     * @return the attached activity, or null once the fragment has left it
     */
    FlipboardActivity getFlipboardActivity() {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        // attached comes from FlipboardFragment; a finishing activity counts as absent, too.
        return attached && activity != null && !activity.isFinishing() ? activity : null;
    }

    int getViewWidth() {
        // Before layout the flip view is 0 wide, so the display's full width is used instead;
        // getViewHeight does the same for height.
        return tabletViews != null && tabletViews.getWidth() > 0 ? tabletViews.getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int getViewHeight() {
        return tabletViews != null && tabletViews.getHeight() > 0 ? tabletViews.getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Takes a new list of items from the section: on a refresh the pages are rebuilt from the
     * start, otherwise the items not yet on a page are queued and pages are added for them.
     */
    void processNewItems(final List<FeedItem> items, boolean refresh) {
        FlipboardManager.checkUIThread("SectionFragment:processNewItems");
        // With no view, before onCreateView or after onDestroyView, or with no items, nothing
        // happens.
        if (tabletViews == null || items == null) {
            return;
        }
        // The same items are retried every 50 ms for as long as addingPages stays set.
        if (refresh && addingPages.get()) {
            // A batch still being built would add its pages after the refresh cleared them: refresh once it is in
            flipboardManager.postDelayedOnMainThread(50, new Runnable() {
                @Override
                public void run() {
                    processNewItems(items, true);
                }
            });
            return;
        }
        boolean keptPage = false;
        if (refresh) {
            // Keep the page being shown and drop the rest; the new pages go in front of it
            FlipTransitionViews flipViews = tabletViews;
            // removePageAt always takes a page other than the current one: index 1 while the
            // current page is 0, otherwise 0, until a single page remains.
            while (flipViews.getNumberOfPages() > 1) {
                flipViews.removePageAt(flipViews.getCurrentViewIndex() == 0 ? 1 : 0);
            }
            if (!groups.isEmpty()) {
                // Min clamps the index: with currentViewIndex 7 and 5 groups, groups[4] is kept.
                Group kept = groups.get(Math.min(currentViewIndex, groups.size() - 1));
                groups.clear();
                groups.add(kept);
                keptPage = true;
                itemsChanged = true;
            }
            currentViewIndex = 0;
            ungroupedItems.clear();
            sidebarGroups.clear();
            initialPagesLoaded = false;
        }
        // Outside a refresh, ids already on pages are gathered so those items aren't queued twice.
        // On a refresh the kept page is ignored, so its items can appear on the new pages as well.
        Set<String> shown = new HashSet<>();
        for (Group group : refresh ? Collections.<Group>emptyList() : groups) {
            for (FeedItem item : group.items) {
                if (item != null && item.id != null) {
                    shown.add(item.id);
                }
            }
        }
        for (FeedItem item : items) {
            // Sidebar items are never queued. contains uses equals, so an item already waiting
            // isn't queued twice.
            if (item != null && !shown.contains(item.id) && !ungroupedItems.contains(item) && !"sidebar".equals(item.type)) {
                ungroupedItems.add(item);
            }
        }
        // Section sidebars are taken only on a refresh or before any page exists. contains keeps a
        // single copy of each.
        if (section.sidebarGroups != null && (refresh || groups.isEmpty())) {
            for (SidebarGroup sidebar : section.sidebarGroups) {
                if (!sidebarGroups.contains(sidebar)) {
                    sidebarGroups.add(sidebar);
                }
            }
        }
        // Like every addPages call, this is dropped if a batch is already running. The refresh
        // path waited above, so here it normally goes through.
        addPages(PAGES_PER_BATCH, refresh, false);
        if (refresh && keptPage) {
            // The page shown before the refresh goes last and is removed once the new pages are in
            replaceOldPagesAfterRefresh();
        }
    }

    private void replaceOldPagesAfterRefresh() {
        flipboardManager.postDelayedOnMainThread(50, new Runnable() {
            @Override
            public void run() {
                if (tabletViews == null) {
                    return;
                }
                // Polls every 50 ms while a batch is still being added, so the old page goes only
                // after the new pages are in.
                if (addingPages.get()) {
                    flipboardManager.postDelayedOnMainThread(50, this);
                    return;
                }
                int last = groups.size() - 1;
                // last > 0 keeps a lone page. The count check removes only when pages and groups
                // line up, so last names the same page in both. For example, 3 new groups plus the
                // kept one make 4 of each, and index 3 is removed.
                if (last > 0 && tabletViews.getNumberOfPages() == groups.size()) {
                    groups.remove(last);
                    tabletViews.removePageAt(last);
                    setScrubberPageCount(groups.size());
                }
            }
        });
    }

    /**
     * Groups up to pageCount pages of the waiting items on a background thread and adds their
     * pages on the main thread.
     *
     * @param refresh the pages go in front and the view flips to the first of them
     * @param showAds whether to flip to the start with the animation
     */
    void addPages(int pageCount, boolean refresh, boolean showAds) {
        // A call made while a batch is running is dropped, not queued.
        if (!addingPages.compareAndSet(false, true)) {
            return;
        }
        // The grouper works on snapshots of the queue, the groups and the sidebars, so main-thread
        // changes meanwhile don't affect it.
        ArrayList<FeedItem> items = new ArrayList<>(ungroupedItems);
        // A refresh groups as if there were no pages yet, so the first-page template rules apply
        // again.
        List<Group> existing = refresh ? new ArrayList<Group>() : new ArrayList<>(groups);
        ArrayList<SidebarGroup> sidebars = new ArrayList<>(sidebarGroups);
        flipboardManager.runInBackground("SectionFragment:addPages", new SectionFragmentPageGrouper(this, pageCount, existing, items, refresh, sidebars, refresh, showAds, ungroupedItems));
    }

    /**
     * Loads more items when few are left to group, or groups the remaining ones when the section
     * has no more.
     */
    void loadMoreIfNeeded() {
        // Returns unless the current page is within three of the last group. With 10 groups, index
        // 7 or later goes on, since 7 < 10 - 3 is false.
        if (tabletViews == null || addingPages.get() || tabletViews.getCurrentViewIndex() < groups.size() - PAGES_PER_BATCH) {
            return;
        }
        // With fewer than 10 items waiting and more on the server, it fetches after the section's
        // last item id, or with null when the section has no items.
        if (ungroupedItems.size() < 10 && !section.isEndOfFeed()) {
            String lastId = section.items != null && !section.items.isEmpty() ? section.items.get(section.items.size() - 1).id : null;
            section.fetchMore(true, lastId, null);
        } else if (!ungroupedItems.isEmpty()) {
            // Otherwise whatever is waiting is grouped. When nothing waits and the feed has ended,
            // nothing happens.
            addPages(PAGES_PER_BATCH, false, true);
        }
    }

    public void refreshSection() {
        if (scrubber != null) {
            // The scrubber shows loading until dismissFetchProgress turns it off.
            scrubber.setLoading(true);
        }
        section.fetchUpdate(true, null, null);
    }

    /**
     * Finds the best-scoring template for the next page of items.
     *
     * @param force take a page even if it can't be filled well
     * @return the group, or null if there aren't enough items for a page
     */
    Group createGroup(List<FeedItem> items, List<Group> previousGroups, List<SidebarGroup> sidebars, int width, int height, boolean force) {
        if (items.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        // A square view counts as portrait.
        boolean portrait = height >= width;
        float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
        // Template limits are in dp: 1080 px at density 2.625 gives 411 dp, since the cast drops
        // the fraction.
        int widthDp = (int) (width / density);
        int heightDp = (int) (height / density);
        boolean firstPage = previousGroups.isEmpty();
        SectionPageTemplate lastTemplate = firstPage ? null : previousGroups.get(previousGroups.size() - 1).template;
        SidebarGroup pagebox = null;
        // The first sidebar whose pageIndex is at or before this page is offered as the pagebox.
        // For example, pageIndex 2 qualifies from the third page on, when 2 groups come before it.
        for (SidebarGroup sidebar : sidebars) {
            SidebarGroup$RenderHints hints = sidebar.getPageboxHints();
            if (hints != null && hints.pageIndex <= previousGroups.size()) {
                pagebox = sidebar;
                break;
            }
        }
        Group best = null;
        int bestScore = 0;
        for (SectionPageTemplate template : FlipboardApplication.instance.sectionPageTemplates) {
            // Unless forced, a pagebox counts as one item toward the template's size, so 3 items
            // plus a pagebox allow templates of up to 4 items.
            if (template.dontUseNormally || !template.isValid()
                    || widthDp < template.minWidthDp || widthDp > template.maxWidthDp || heightDp < template.minHeightDp || heightDp > template.maxHeightDp
                    || (firstPage && !template.isAllowedAsFirstPage(!portrait))
                    || (!force && template.getNumberOfItems() > items.size() + (pagebox != null ? 1 : 0))) {
                continue;
            }
            Group group = new Group(section, template, items, pagebox, portrait, width, height);
            // A score of -100000 or lower, or a group that couldn't place all its template's
            // items, rules the template out.
            if (group.score <= -100000 || !group.hasAllItems()) {
                continue;
            }
            // The same template twice in a row only when nothing else fits
            int score = template == lastTemplate ? group.score - 100000 : group.score;
            // The first usable template is taken whatever its score, and later ones must score
            // strictly higher, so ties go to the earlier template. A repeat scoring 500 counts as
            // -99500.
            if (best == null || score > bestScore) {
                best = group;
                bestScore = score;
            }
        }
        // When forced and nothing fits, the page holds only the first item, using the backup
        // template.
        if (best == null && force) {
            best = new Group(section, getBackupTemplate(), items.get(0), false);
        }
        if (best != null) {
            // The chosen items leave the caller's list, and the pagebox leaves the sidebars, so
            // repeated calls use up both.
            items.removeAll(best.items);
            if (best.pagebox != null) {
                sidebars.remove(best.pagebox);
            }
        }
        return best;
    }

    /**
     * A franchise item becomes pages of its own, with the franchise's title on them.
     */
    List<Group> createFranchiseGroups(FeedItem franchise, List<Group> previousGroups) {
        List<Group> result = new ArrayList<>();
        if (franchise.items == null) {
            return result;
        }
        List<Group> before = new ArrayList<>(previousGroups);
        // A copy is taken, so franchise.items is left unchanged while pages consume the items.
        ArrayList<FeedItem> items = new ArrayList<>(franchise.items);
        // Franchise pages are given no sidebars, so they never get a pagebox.
        List<SidebarGroup> noSidebars = new ArrayList<>();
        Group group;
        // Forced calls keep taking items until the list is empty, when createGroup returns null
        // and the loop ends.
        while ((group = createGroup(items, before, noSidebars, getViewWidth(), getViewHeight(), true)) != null) {
            group.franchiseMeta = new GroupFranchiseMeta(franchise);
            group.franchiseMeta.title = franchise.title;
            result.add(group);
            before.add(group);
        }
        // Numbering waits until the total is known: 3 pages become 1 of 3, 2 of 3 and 3 of 3.
        for (int i = 0; i < result.size(); i++) {
            result.get(i).franchiseMeta.pageInFranchise = i + 1;
            result.get(i).franchiseMeta.totalPagesInFranchise = result.size();
        }
        return result;
    }

    /**
     * Builds the page and the views of its items; a tap on an item opens it through the layout's onClick.
     */
    SectionPage createPageForGroup(Context context, Group group) {
        SectionPage page = new SectionPage(context, group, section);
        for (FeedItem item : group.items) {
            View view = createItemView(context, item);
            // onPageboxClick and onSubsectionClicked read the FeedItem back from this tag.
            view.setTag(item);
            if (flipboardManager.isInternalBuild) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showItemDebugOptions(tabletViews, v);
                        return true;
                    }
                });
            }
            if (view instanceof CoverSectionItemView) {
                // If several cover views are built, the last one is kept.
                coverItemView = (CoverSectionItemView) view;
            }
            page.addItemView(view);
        }
        return page;
    }

    private View createItemView(Context context, FeedItem item) {
        // A null type is treated as empty and falls through to the post layout. The native ad test
        // comes before any type check.
        String type = item.type == null ? "" : item.type;
        int layout;
        if (item.isNativeAd()) {
            layout = R.layout.item_native_ad;
        } else if ("sectionCover".equals(type)) {
            layout = R.layout.item_section_cover;
        } else if ("status".equals(type)) {
            layout = R.layout.item_status;
        } else if ("image".equals(type) || "video".equals(type)) {
            layout = FlipboardApplication.instance.isPhone() ? R.layout.item_image_phone : R.layout.item_image_tablet;
        } else if ("audio".equals(type)) {
            layout = R.layout.item_audio;
        } else if ("section".equals(type)) {
            layout = R.layout.item_section_link;
        } else if ("web".equals(type)) {
            layout = R.layout.item_web;
        } else if ("list".equals(type)) {
            layout = R.layout.item_list;
        } else if ("pagebox".equals(type)) {
            // Only the list sidebar type gets the list layout; any other pagebox uses the grid
            // layout.
            layout = SidebarGroup$RenderHints.PAGEBOX_LIST.equals(item.sidebarType) ? R.layout.pagebox_list : R.layout.pagebox_grid;
        } else if ("synthetic-action-refresh".equals(type)) {
            layout = R.layout.no_content;
        } else {
            layout = R.layout.item_post;
        }
        return View.inflate(context, layout, null);
    }

    /**
     * Puts the sidebar groups of that pagebox type on pages of their own, at the page index that
     * their hints ask for but never before the next page.
     */
    void insertPageboxPages(final List<SidebarGroup> sidebars, final String type) {
        flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FlipboardActivity activity = getFlipboardActivity();
                if (activity == null || tabletViews == null) {
                    return;
                }
                for (SidebarGroup sidebar : sidebars) {
                    SidebarGroup$RenderHints hints = sidebar.getPageboxHints();
                    // A sidebar without hints gets -1 and is skipped. The index is never before
                    // the next page: pageIndex 1 while on page 4 becomes 5.
                    int index = hints == null ? -1 : Math.max(hints.pageIndex, currentViewIndex + 1);
                    // An index beyond the end is skipped and the sidebar stays pending; with 3
                    // groups, index 5 waits.
                    if (index >= 0 && index <= groups.size() && type.equals(hints.type)) {
                        Group group = new Group(section, sidebar);
                        SectionPage page = createPageForGroup(activity, group);
                        page.setScrubber(scrubber);
                        page.applyStyle();
                        page.applyItems();
                        // The group and its page go in at the same index, which keeps groups
                        // aligned with the flip view.
                        insertGroup(index, group);
                        tabletViews.addFlippableView(index, page);
                        // A placed sidebar leaves the pending list, so later calls don't place it
                        // again.
                        sidebarGroups.remove(sidebar);
                    }
                }
                setScrubberPageCount(groups.size());
            }
        });
    }

    /**
     * A live section fetches its update again a minute later while it is shown.
     */
    void scheduleLiveUpdate() {
        flipboardManager.postDelayedOnMainThread(60000, new Runnable() {
            @Override
            public void run() {
                // The check happens when the timer fires. Each call fetches at most once, and the
                // runnable doesn't schedule itself again.
                if (tabletViews != null && section.isLive()) {
                    section.fetchUpdate(false, null, null);
                }
            }
        });
    }

    void insertGroup(int index, Group group) {
        FlipboardManager.checkUIThread("SectionFragment:insertGroup");
        // The index is clamped to 0 through size: 9 with 4 groups appends at 4. Only groups
        // changes here; callers add the page themselves.
        groups.add(Math.max(0, Math.min(index, groups.size())), group);
    }

    void addGroup(Group group) {
        insertGroup(groups.size(), group);
    }

    void hideLoadingPage() {
        if (loadingPage != null && tabletViews != null) {
            tabletViews.removeFlippableView(loadingPage);
            // Clearing the field records that the loading page is gone, which lets
            // checkPageCountMatch compare counts from then on.
            loadingPage = null;
        }
    }

    void dismissFetchProgress() {
        if (scrubber != null) {
            scrubber.setLoading(false);
        }
        // The loading page is told the load finished only when the section is no longer
        // refreshing.
        if (loadingPage != null && !section.refreshing.get()) {
            loadingPage.onLoadFinished();
        }
    }

    void setScrubberPageCount(int count) {
        if (scrubber != null) {
            scrubber.setNumberOfPages(count);
        }
    }

    void setScrubberPosition(int position) {
        if (scrubber != null) {
            scrubber.setPosition(position);
        }
    }

    public void refreshScrubber() {
        if (scrubber != null) {
            scrubber.updateAudioVisibility();
            scrubber.setNumberOfPages(groups.size());
            scrubber.setPosition(currentViewIndex);
        }
    }

    /**
     * Makes the page at index the current one and marks it selected.
     */
    void selectPage(int index) {
        if (tabletViews == null) {
            return;
        }
        if (tabletViews.getCurrentViewIndex() != index) {
            tabletViews.setCurrentViewIndex(index);
        }
        // The index is read back from the flip view rather than copied from the argument.
        currentViewIndex = tabletViews.getCurrentViewIndex();
        List<FlippingContainer> containers = tabletViews.getFlippableViews();
        for (int i = 0; i < containers.size(); i++) {
            View child = containers.get(i).getChild();
            // Only SectionPage children get a selected state, and only the current page's is true.
            if (child instanceof SectionPage) {
                ((SectionPage) child).setSelectedState(i == currentViewIndex);
            }
        }
        // Pending while on the last group or beyond it: with 5 groups, index 4 sets it.
        pageChangePending = currentViewIndex >= groups.size() - 1;
        loadMoreIfNeeded();
    }

    /**
     * Goes back to the page saved when the section was last left, adding pages up to it first.
     */
    void restoreSavedPosition() {
        if (savedState == null || tabletViews == null) {
            return;
        }
        int index = savedState.getInt("current_index");
        // A page that exists is selected and the saved state is dropped. Otherwise, if items are
        // waiting, enough pages are added to reach the saved index, and savedState is kept: saved
        // 7 with 5 groups asks for 3 pages.
        if (index < groups.size()) {
            savedState = null;
            selectPage(index);
        } else if (!ungroupedItems.isEmpty()) {
            addPages(index + 1 - groups.size(), false, false);
        } else {
            savedState = null;
        }
    }

    void checkPageCountMatch(String when) {
        if (tabletViews != null && loadingPage == null && tabletViews.getNumberOfPages() != groups.size()) {
            Log.mainLog.warn("Page count mismatch %s: %s pages, %s groups", when, tabletViews.getNumberOfPages(), groups.size());
        }
    }

    /**
     * Drops the pages far behind the current one when there are many.
     */
    void trimStalePages() {
        // Nothing is trimmed while a flip is running.
        if (tabletViews == null || tabletViews.getRunningFlips() > 0) {
            return;
        }
        // Drops pages from the front until at most 50 lie behind the current one, and only while
        // pages and groups match. For example, index 53 removes 3 pages and ends at 50.
        while (currentViewIndex > 50 && tabletViews.getNumberOfPages() == groups.size()) {
            tabletViews.removePageAt(0);
            groups.remove(0);
            currentViewIndex--;
        }
        setScrubberPageCount(groups.size());
        setScrubberPosition(currentViewIndex);
    }

    /**
     * Records the items of the page that the user flipped away from as seen.
     */
    void trackVisibleItems(int pageIndex, List<Group> theGroups) {
        // An index outside the groups sends no event.
        if (pageIndex < 0 || pageIndex >= theGroups.size()) {
            return;
        }
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.display_page, UsageEvent.EventCategory.section);
        event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
        event.set(UsageEvent.CommonEventData.page_num, pageIndex);
        event.set(UsageEvent.CommonEventData.number_items, theGroups.get(pageIndex).items.size());
        event.submit();
    }

    void trackProfileView() {
        if (section.isProfile()) {
            UsageEvent event = new UsageEvent(UsageEvent.EventAction.show_user_profile, UsageEvent.EventCategory.section);
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
            event.submit();
        }
    }

    public void beginSession() {
        sessionStart = System.currentTimeMillis();
    }

    public void endSession(UsageEvent.SectionNavFrom navFrom) {
        // A second call without a beginSession in between sends nothing.
        if (sessionStart == 0) {
            return;
        }
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.exit, UsageEvent.EventCategory.section);
        event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
        event.set(UsageEvent.CommonEventData.nav_from, navFrom);
        event.set(UsageEvent.CommonEventData.time_spent, System.currentTimeMillis() - sessionStart);
        event.submit();
        sessionStart = 0;
    }

    void tryCreateAndInsertAdPage(FLAdManager manager) {
        if (manager == null || tabletViews == null || !manager.isAdReady()) {
            return;
        }
        FLAdManager$AdAsset asset = manager.takeAsset(currentViewIndex, groups.size());
        if (asset == null || asset.ad == null) {
            return;
        }
        // The ad page goes two pages ahead, capped at the end: index 3 of 10 groups gives 5, and
        // index 3 of 4 groups gives 4, an append.
        int index = Math.min(currentViewIndex + 2, groups.size());
        Group adGroup = new Group.AdGroup(section, getBackupTemplate(), new FeedItem(), asset);
        // The builder receives the groups before the ad plus the ad itself, and the ad group is
        // already in groups when run is called directly on this thread.
        List<Group> pageGroups = new ArrayList<>(groups.subList(0, index));
        pageGroups.add(adGroup);
        insertGroup(index, adGroup);
        new SectionFragmentAdPagesBuilder(this, pageGroups, -1, index).run();
    }

    /**
     * A native ad joins the items waiting for a page.
     */
    void insertAd(Ad ad) {
        if (ad.item != null) {
            // The ad goes to the front of the waiting items, so the next batch places it; no page
            // is added now.
            ungroupedItems.add(0, ad.item);
        }
    }

    void notifyAdImpressions(int pageIndex) {
        if (adManager != null) {
            // Impressions for the page are reported off the main thread.
            flipboardManager.runInBackground("SectionFragment:notifyAdImpressions", new SectionFragmentAdImpressionNotifier(this, pageIndex));
        }
    }

    void acceptInvite(Invite invite) {
        FlipboardActivity activity = getFlipboardActivity();
        if (activity != null) {
            // The invite's magazine and token go to the server, and the observer receives the
            // activity and the invite for the answer.
            new Flap$AcceptContributorInviteRequest(flipboardManager.getFlap(), flipboardManager.user).execute(invite.magazineTarget, invite.inviteToken, new SectionFragmentAcceptInviteObserver(this, activity, invite));
        }
    }

    /**
     * @return the index of the page showing the item with this id, or -1
     */
    int indexOfItem(String itemId) {
        for (int i = 0; i < groups.size(); i++) {
            for (FeedItem item : groups.get(i).items) {
                // The first page holding the item wins; itemId must be non-null, since equals is
                // called on it.
                if (item != null && itemId.equals(item.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentViewIndex;
    }

    public boolean hasItemInSection() {
        return !groups.isEmpty();
    }

    public List<FeedItem> getCurrentGroupItems() {
        // Null while currentViewIndex is past the groups, for example before any group exists.
        return currentViewIndex < groups.size() ? groups.get(currentViewIndex).items : null;
    }

    /**
     * Flips back to the first page.
     */
    public void onBackToTopClicked(View view) {
        if (tabletViews != null && tabletViews.getNumberOfPages() > 0) {
            tabletViews.flipToFirstPage();
            // The index is selected right away instead of waiting for the flip to end.
            selectPage(0);
        }
    }

    /**
     * Dragging the scrubber jumps to the page under its thumb.
     */
    @Override
    public void onPositionChanged(int position) {
        selectPage(position);
    }

    @Override
    public void onScrubEnd() {
        // Moves the thumb back to the page that is actually selected once dragging stops.
        setScrubberPosition(currentViewIndex);
    }

    public void onLeftScrubberLabelClicked() {
        if (scrubber != null) {
            flipboardManager.runOnMainThread(new SectionFragmentFirstPageJump(this, scrubber));
        }
    }

    public void onRightScrubberLabelClicked() {
        if (scrubber != null) {
            // The last index is computed at click time, and it is -1 when there are no groups.
            flipboardManager.runOnMainThread(new SectionFragmentLastPageJump(this, scrubber, groups.size() - 1));
        }
    }

    /**
     * Opens the section of the tapped pagebox item.
     */
    public void onPageboxClick(View view) {
        if (view != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            Bundle source = new Bundle();
            // "pagebox" is recorded as the source of the section that opens.
            source.putString("source", "pagebox");
            startActivity(Section.getIntent(getActivity(), item.remoteid, source));
        }
    }

    public void onSubsectionClicked(View view) {
        // An item tagged on the view opens its own section with no source bundle.
        if (view != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            startActivity(Section.getIntent(getActivity(), item.remoteid, null));
        } else if (view == null) {
            // a pagebox's "more": the section's whole sidebar, whose pick comes back under request 20034
            getActivity().startActivityForResult(new Intent(getActivity(), SubsectionActivity.class).putExtra(SubsectionActivity.EXTRA_SERVICE_NAME, section.tocSection.service)
                    .putExtra(SubsectionActivity.EXTRA_SECTION_ID, section.tocSection.remoteid), 20034);
        }
    }

    public void openSearch() {
        FlipboardActivity activity = getFlipboardActivity();
        if (activity != null) {
            activity.onSearchRequested();
        }
    }

    /**
     * Puts the section's current cover on the first page.
     */
    public void insertSectionCover() {
        if (section.coverItem == null || tabletViews == null || getActivity() == null) {
            return;
        }
        sectionCoverItem = section.coverItem;
        Group cover = new Group(section, getBackupTemplate(), sectionCoverItem, true);
        SectionPage page = createPageForGroup(getActivity(), cover);
        page.bindSection(section);
        page.setScrubber(scrubber);
        page.applyStyle();
        page.applyItems();
        // A synthetic first group is replaced in place, together with its page. Otherwise the
        // cover goes in front, and every other page moves up by one.
        if (!groups.isEmpty() && groups.get(0).synthetic) {
            groups.set(0, cover);
            tabletViews.swapFlippableView(page);
        } else {
            insertGroup(0, cover);
            tabletViews.addFlippableView(0, page);
        }
    }

    public void showContributors() {
        FlipboardActivity activity = getFlipboardActivity();
        if (activity != null) {
            ContributorsDialog dialog = new ContributorsDialog();
            dialog.section = section;
            // The listener lets the dialog report removed contributors back to this fragment.
            dialog.contributorChangedListener = new SectionFragmentContributorChangeListener(this);
            dialog.show(activity.getSupportFragmentManager(), "contributors");
        }
    }

    /**
     * Long press on an item on a debug build: offers the layout debug options.
     */
    void showItemDebugOptions(FlipTransitionBase flipper, View itemView) {
        FlipboardActivity activity = getFlipboardActivity();
        if (activity != null && itemView instanceof ItemView) {
            new android.app.AlertDialog.Builder(activity).setItems(new String[]{"Item JSON", "Regroup page", "Scores", "Force layout", "Post layout", "Show all items", "Share"},
                    new SectionFragmentItemDebugOptionClick(this, flipper, itemView)).show();
        }
    }

    /**
     * Adds every item of the section to the pages.
     */
    void showAllItems() {
        // MAX_VALUE places no page limit on this batch.
        addPages(Integer.MAX_VALUE, false, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            refreshSection();
            return true;
        }
        if (item.getItemId() == R.id.action_edit_magazine) {
            // the owner's magazine: its edit screen answers FeedActivity.onActivityResult (request 142)
            EditMagazineActivity.startEditMagazine(section, getFlipboardActivity());
            return true;
        }
        if (item.getItemId() == 34234) {
            // the density item that SectionPage adds to the menu
            startActivity(new Intent(getActivity(), SettingsDensityActivity.class).putExtra("sid", section.tocSection.remoteid));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == 20034 && data != null && data.hasExtra("sid")) {
            startActivity(Section.getIntent(getActivity(), data.getStringExtra("sid"), null));   // the subsection picked
        } else if (resultCode == android.app.Activity.RESULT_OK) {
            refreshSection();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // restoreSavedPosition reads this key back from savedState.
        outState.putInt("current_index", currentViewIndex);
    }
}
