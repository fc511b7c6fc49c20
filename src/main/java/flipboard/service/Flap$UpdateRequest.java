/*
 * Runs one feed-update call to the service for a batch of sections and streams the reply back to
 * each section's observers. Callers register sections with addSection, which marks each one
 * refreshing and attaches an update observer; they may also set cover sections, and then call
 * enqueue. With no sections registered, enqueue finishes the request at once; otherwise the base
 * class takes over. perform builds the URL and a deflated body of cached item keys, then reads
 * feed items one at a time and routes each by section id to metadata handling, end-of-stream
 * timing or item updates. The request sits in the Flap's shared updateRequests set from
 * construction until finishRequest removes it.
 */
package flipboard.service;

import android.os.Bundle;
import android.os.SystemClock;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.gui.FLWebView;
import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.TocSection;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;



import flipboard.util.AndroidUtil;
import flipboard.util.Callback;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.hockeyapp.android.ExceptionHandler;

public class Flap$UpdateRequest extends Flap$FlapRequest {

    /**
     * Set to true by the constructor and not changed afterwards.
     */
    final boolean sectionsIncluded;
    List<Section> coverSections;
    /**
     * Captured at construction from the manager's pending-update flag; when true, perform appends
     * inlineAML=true to the URL.
     */
    private boolean inlineAml;
    /**
     * Negative (the default -1) means perform takes the limit from settings; zero or more
     * overrides it, though a resulting 0 is still replaced by 10.
     */
    public int itemLimit;
    /**
     * Set by addSection for a section added with a page key; only one such section is allowed per
     * request, and it changes refreshing and timing handling at end of stream.
     */
    boolean loadingMore;
    private int revisionResult;
    /**
     * Called with null when the server answers 418; otherwise an auto refresh fires the quit
     * callback.
     */
    public Callback<Object> callback;
    final boolean wasAutoRefresh;
    /**
     * Called with null at the very end of perform, after finishRequest, when non-null.
     */
    private Callback finishCallback;
    /**
     * Parsed feed items from the response body, read through nextItem and closed in perform's
     * inner finally.
     */
    private JsonIterator<FeedItem> feedIterator;
    /**
     * Polled before parsing and between streamed items; once set, perform stops reading and an
     * IOException is no longer reported to observers.
     */
    boolean cancelled;
    /**
     * Wall-clock time taken by enqueue; end-of-stream timing measures from it for lastUpdated and
     * the client-start-delay metrics.
     */
    long startTime;
    /**
     * One entry per section accepted by addSection, in order; its size drives the enqueue
     * short-circuit and the default item limit.
     */
    final List<Flap$SectionInfo> sectionInfos;
    final Flap flap;

    /**
     * The request is added to flap.updateRequests under that set's lock before any section is
     * added, so it is listed as in flight from construction until finishRequest removes it.
     */
    Flap$UpdateRequest(final Flap flap, final User user, boolean wasAutoRefresh) {
        super(flap, user);
        this.flap = flap;
        sectionsIncluded = true;
        inlineAml = FlipboardManager.instance.hasPendingUpdate;
        itemLimit = -1;
        revisionResult = 0;
        this.wasAutoRefresh = wasAutoRefresh;
        sectionInfos = new ArrayList<Flap$SectionInfo>();

        synchronized (flap.updateRequests) {
            flap.updateRequests.add(this);
        }
    }

    
    /**
     * Copies the list, so later changes to the caller's list do not change the coverSections URL
     * parameter.
     */
    public final void setCoverSections(java.util.List<Section> sections) {
        coverSections = new java.util.ArrayList<Section>(sections);
    }

    
    /**
     * Returns true only when the section is taken. It must not be a placeholder, it must not be at
     * end of feed unless pageKey is null, and setRefreshing(true) must return true. A page key
     * that is non-null but blank is saved as a reported exception when tracked tasks are on, but
     * it is still treated as a load-more key.
     */
    public final boolean addSection(final Section section, final String pageKey, final Bundle args) {
            boolean handledSection = false;
            if (FlipboardManager.instance.useTrackedTasks && pageKey != null && pageKey.trim().length() == 0) {
                RuntimeException cause = new RuntimeException(Format.format("Pagekey: '%s', section: %s", pageKey, section.tocSection.remoteid));
                Exception exception = new IllegalStateException("Added section with pagekey that is not null but still empty", cause);
                exception.fillInStackTrace();
                ExceptionHandler.saveException(exception, new FlCrashListener());
            }

            if (!section.isEndOfFeed() || pageKey == null) {
                if (!section.meta.isPlaceHolder) {
                    section.needsUpdate = false;
                    // When setRefreshing(true) returns false, the section is left out and the
                    // method returns false.
                    if (section.setRefreshing(true)) {
                        // A page key makes this a load-more request; a second one in the same
                        // request throws, because loadingMore is a single flag for the whole
                        // request.
                        if (pageKey != null) {
                            if (!loadingMore) {
                                loadingMore = true;
                            } else {
                                throw new UnsupportedOperationException("only one 'more' request at a time is supported");
                            }
                        }
                        // The update observer is built with a flag that is true for a load-more
                        // (pageKey non-null).
                        sectionInfos.add(new Flap$SectionInfo(section, pageKey, args, new Section$UpdateObserver(section, pageKey != null)));
                        // Both timestamps are taken when the section is queued, not when data
                        // arrives: a monotonic one on the section and wall-clock time on its TOC
                        // entry.
                        section.updateStartTime = SystemClock.elapsedRealtime();
                        long currentTimeMillis = System.currentTimeMillis();
                        section.tocSection.lastUpdated = currentTimeMillis;
                        handledSection = true;
                    }
                }
            } else {
                // End of feed with a page key: there is nothing more to fetch, but the display
                // title getter is still called and the section is marked as not needing an update.
                section.getDisplayTitle();
                section.needsUpdate = false;
            }
            return handledSection;
    }


    /**
     * Synchronized, so only the first caller gets true and later calls return false. It only sets
     * the flag that perform polls.
     */
    @Override
    public final synchronized boolean cancel() {
        boolean cancelledNow = false;
        if (!cancelled) {
            this.cancelled = true;
            cancelledNow = true;
        }
        return cancelledNow;
    }

    @Override
    public final void enqueue() {
        startTime = System.currentTimeMillis();
        // With no accepted sections nothing is sent: finishRequest runs at once and removes the
        // request from updateRequests.
        if (sectionInfos.size() <= 0) {
            Flap.log.warn("No sections to update!", new Object[0]);
            this.finishRequest();
        } else {
            super.enqueue();
        }
    }

    /**
     * Removes the request from the shared set unless it was cancelled, clears refreshing on all of
     * its sections, and removes each user section whose remote id already appeared earlier in the
     * list. perform's resetUser branch calls it before returning, and perform's finally calls it
     * again.
     */
    private void finishRequest() {
            if (!cancelled) {
                synchronized (flap.updateRequests) {
                    flap.updateRequests.remove(this);
                }
            }
            for (final Flap$SectionInfo sectionInfo : sectionInfos) {
                sectionInfo.section.setRefreshing(false);
            }
            // Update timing statistics, only gathered while logging is enabled
            if (Flap.log.enabled) {
                // Collects the positive per-section durations into a sorted prefix of
                // lastUpdatedTimes (count entries), along with their sum, their maximum and the
                // slowest section. For example, durations 120, 0 and 80 give count 2, sorted [80,
                // 120], sum 200, and critical is the first section.
                int count = 0;
                long timeSum = 0L;
                long maxValue = 0L;
                Section critical = null;
                final long[] lastUpdatedTimes = new long[sectionInfos.size()];
                for (final Flap$SectionInfo sectionInfo : sectionInfos) {
                    if (!(sectionInfo.lastUpdated > 0L)) continue;
                    final long[] array = lastUpdatedTimes;
                    final int index = count++;
                    array[index] = sectionInfo.lastUpdated;
                    timeSum += sectionInfo.lastUpdated;
                    if (sectionInfo.lastUpdated > maxValue) {
                        maxValue = sectionInfo.lastUpdated;
                        critical = sectionInfo.section;
                    }
                }
                Arrays.sort(lastUpdatedTimes, 0, count);
            }
            // Drop sections that appear more than once by remote id
            final User user = this.user;
            final Set<String> uniqueIds = new HashSet<String>();
            final Iterator<Section> sectionIterator = user.sections.iterator();
            while (sectionIterator.hasNext()) {
                final Section section = sectionIterator.next();
                // The first section with each remote id is kept; for a later duplicate,
                // HashSet.add returns false and that section is removed through
                // user.removeSection.
                if (!uniqueIds.add(section.tocSection.remoteid)) {
                    user.removeSection(section);
                }
            }
    }

    @Override
    protected final void perform() {
        String baseUrl = null;
        Bundle bundle = null;
        String url;

        int userStateRevision = 0;
        final Map<String, Flap$SectionInfo> sectionsById = new HashMap<String, Flap$SectionInfo>(sectionInfos.size());
        final Set<String> items = new HashSet<String>();
        final Map<String, FeedItem> feedItems = new HashMap<String, FeedItem>();
        final ConfigSetting config;
        int limit = (config = FlipboardManager.instance.getSettings()).FeedFetchInitialItemCount;
        if (itemLimit >= 0) {
            limit = itemLimit;
        } else if (sectionInfos.size() == 1 && sectionInfos.get(0).sectionKey != null) {
            limit = config.FeedFetchLoadMoreItemCount;
        }
        if (limit == 0) limit = 10;
        for (final Flap$SectionInfo sectionInfo : sectionInfos) {
            // beginUpdate is called on every section before the request goes out.
            sectionInfo.section.beginUpdate();
            sectionsById.put(sectionInfo.section.tocSection.remoteid, sectionInfo);
            // baseUrl and bundle end up holding the page key and args of the last section in the
            // list, and only those are sent as pageKey and extra parameters.
            baseUrl = sectionInfo.sectionKey;
            bundle = sectionInfo.args;
            final List<FeedItem> sectionItems = sectionInfo.section.items;
            if (baseUrl == null && sectionItems != null) {
                // Report already cached items; the server may answer with abbreviated entries
                int remaining = limit;
                final Iterator<FeedItem> itemIterator = sectionItems.iterator();
                while (itemIterator.hasNext()) {
                    final FeedItem item = itemIterator.next();
                    // Each key is the item id followed by its hashCode masked to an unsigned
                    // 32-bit value; for example, id "a" with hashCode -1 gives "a4294967295", then
                    // URL-encoded. feedItems keeps the full item so that an abbreviated reply can
                    // be matched by id.
                    items.add(HttpUtil.urlEncode(item.id + (item.hashCode & 0xFFFFFFFFL)));
                    feedItems.put(item.id, item);
                    // Stops after limit items per section; with limit 1 only the first cached item
                    // is listed.
                    if (--remaining <= 0) {
                        break;
                    }
                }
            }
        }
        // Section ids come from the selector over sectionInfos, joined with commas; pageKey is
        // null for a plain refresh.
        url = this.flap.buildUrl("/v1/users/updateFeed", this.user, "sections", Format.joinWith(",", sectionInfos, new FlapUpdateRequestSectionIdSelector(this)), "limit", limit, "wasAutoRefresh", this.wasAutoRefresh, "pageKey", (Object)baseUrl);
        if (bundle != null) {
            // Each string value in the args bundle is appended as an encoded query parameter; a
            // key whose getString result is null is only logged.
            for (final String key : bundle.keySet()) {
                final String value = bundle.getString(key);
                if (value != null) {
                    url += Format.format("&%s=%s", HttpUtil.urlEncode(key), HttpUtil.urlEncode(value));
                } else {
                    Log.mainLog.warn("Value is null for flap parameter: %s", key);
                }
            }
        }
        if (coverSections != null) {
            url += "&coverSections=" + HttpUtil.urlEncode(Format.joinWith(",", coverSections, new FlapUpdateRequestCoverSectionIdSelector(this)));
        }
        // The flags below come from construction-time state, user preferences and the onboarding
        // test, and each one adds one fixed query parameter.
        if (inlineAml) {
            url += "&inlineAML=true";
        }
        if (FlipboardManager.instance.preferences.getBoolean("use_legacy_cover_stories", false)) {
            url += "&forceOldCoverStories=true";
        }
        if (FlipboardManager.instance.preferences.getBoolean("get_all_franchises", false)) {
            url += "&allFranchises=true";
        }
        if (BundledHomeFeedOnboarding.shouldTakeNewUserIntoHomeFeed()) {
            url += "&firstTimeFeedFirst=true";
        }
        boolean uidReceived = false;
        long requestStartTime = System.currentTimeMillis();
        try {
            // The body is form-encoded item=key pairs joined with &item=, compressed by
            // HttpUtil.compressBytes and sent with a deflate Content-Encoding header.
            final Request.Builder builder = NetworkManager.sharedInstance.newRequestBuilder().url(url).post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), HttpUtil.compressBytes(("item=" + Format.join("&item=", items)).getBytes()))).header("Content-Encoding", "deflate");
            final String userAgent = AndroidUtil.getUserAgent(flap.context);
            if (userAgent != null) {
                builder.header("X-Flipboard-User-Agent", FLWebView.toFlipboardUserAgent(userAgent));
            }
            final Response response = Flap.performRequest(builder.build());
            // Only 200 continues. A 418 means service maintenance. For 418 and any other code,
            // failure goes to sections without an end-of-stream mark, the body is closed, and
            // perform returns.
            switch (response.code()) {
                case 200:
                    break;
                case 418:
                    if (this.callback != null) {
                        this.callback.call(null);
                    } else if (this.wasAutoRefresh) {
                        FlipboardManager.instance.fireQuitCallback();
                    }
                    this.notifyFailure(new Flap$ServiceDownForMaintenanceException());
                    response.body().close();
                    return;
                default:
                    this.notifyFailure(new IOException("Unexpected response from flap: " + response.message()));
                    response.body().close();
                    return;
            }
            // A cancellation that arrives during the call discards the body without notifying
            // observers.
            if (cancelled) {
                response.body().close();
                return;
            }
            feedIterator = JsonSerializationWrapper.iterateStream(NetworkManager.sharedInstance.openResponseStream(response), FeedItem.class);
            try {
                FeedItem item;
                // The loop ends at end of stream or as soon as cancelled is seen; the inner
                // finally closes the iterator either way.
                while (!cancelled && (item = nextItem()) != null) {
                    prepareItem(item);
                    if (item.type != null && item.type.equals("governor")) {
                        // A governor item aborts the whole stream with an exception; both finally
                        // blocks still run.
                        throw new Flap$GovernorException(item);
                    } else {
                        if (item.type != null && item.type.equals("userMetadata")) {
                            // A logged-in user takes the server's user-state revision (kept
                            // unchanged if absent) and account lists. An anonymous user takes a
                            // uid only when the server sends a positive one. Experiments are saved
                            // in both cases.
                            if (user.isLoggedIn()) {
                                userStateRevision = item.user.stateRevisions != null && item.user.stateRevisions.user != null ? Integer.parseInt(item.user.stateRevisions.user) : userStateRevision;
                                user.updateAccounts(item.user.myServices, item.user.myReadLaterServices);
                            } else if (item.user.userid > 0) {
                                user.setUid(String.valueOf(item.user.userid));
                                uidReceived = true;
                            }
                            Experiments.saveServerExperiments(item.user.experiments);
                        } else {
                            // Null children of albums and groups are counted and removed; a
                            // container left with no children is counted again and skipped
                            // entirely.
                            if ((item.isAlbum() || item.isGroup()) && item.items != null) {
                                final Iterator<FeedItem> subItemIterator = item.items.iterator();
                                while (subItemIterator.hasNext()) {
                                    if (subItemIterator.next() == null) {
                                        FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "FeedItem_subitem_null", 1);
                                        subItemIterator.remove();
                                    }
                                }
                                if (item.items.size() == 0) {
                                    FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "FeedItem_subitem_all_null", 1);
                                    continue;
                                }
                            }
                            // Items with neither a type nor an id are ignored.
                            if (item.type != null || item.id != null) {
                                // Items are routed by sectionID to a section registered in this
                                // request; unknown ids are logged and dropped.
                                final Flap$SectionInfo sectionInfo = sectionsById.get(item.sectionID);
                                if (sectionInfo == null) {
                                    Log.mainLog.warn("Missing section for id: %s: %s", item.sectionID, item);
                                } else {
                                    final List<Flap$UpdateObserver> sectionObservers = sectionInfo.observers;
                                    // Any type containing "meta" is section metadata rather than a
                                    // story.
                                    if (item.type != null && item.type.contains("meta")) {
                                        // resetUser ends the request early and posts a
                                        // logout-and-restart task to the main thread; the outer
                                        // finally then runs finishRequest again.
                                        if (item.action != null && item.action.equals("resetUser")) {
                                            this.finishRequest();
                                            final FlipboardManager manager = flap.flipboardManager;
                                            FlipboardManager.log.warn("User reset by flap", new Object[0]);
                                            manager.postToMainThread(new FlipboardManagerLogoutRestarter(manager));
                                            return;
                                        }
                                        // An invite needs a token and a target magazine; it is
                                        // logged as a usage event and passed to the section's
                                        // observers as ACCEPT_INVITE.
                                        if (item.invite != null && item.invite.inviteToken != null && item.invite.magazineTarget != null) {
                                            final UsageEvent inviteEvent = new UsageEvent(UsageEvent.EventAction.receive_contributor_invite, UsageEvent.EventCategory.general);
                                            inviteEvent.set(UsageEvent.CommonEventData.section_id, sectionInfo.section.tocSection.remoteid);
                                            inviteEvent.set(UsageEvent.CommonEventData.magazine_id, item.invite.magazineTarget);
                                            inviteEvent.submit();
                                            sectionInfo.section.notifyObservers(Section$Message.ACCEPT_INVITE, item.invite);
                                        }
                                        // End of stream for one section: observers see the item,
                                        // refreshing is cleared here unless this is a load-more,
                                        // and lastUpdated becomes the ms elapsed since enqueue. A
                                        // non-zero lastUpdated is also what makes notifyFailure
                                        // skip the section.
                                        if (item.EOS) {
                                            for (final Flap$UpdateObserver sectionObserver : sectionObservers) {
                                                sectionObserver.onItemLoaded(item);
                                            }
                                            if (!loadingMore) {
                                                sectionInfo.section.setRefreshing(false);
                                            }
                                            sectionInfo.lastUpdated = System.currentTimeMillis() - startTime;
                                            final long numStartLatency = System.currentTimeMillis() - startTime;
                                            final long timeSpentMs = System.currentTimeMillis() - requestStartTime;
                                            // Timing is reported for cover stories, for a single
                                            // unfollowed section on a normal refresh, and for
                                            // every load-more; other refreshes report nothing.
                                            // Each report gives time since the HTTP call began,
                                            // time since enqueue, and the server's item.time.
                                            if (!loadingMore) {
                                                if (item.sectionID != null && item.sectionID.equals("auth/flipboard/coverstories")) {
                                                    FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, "cover_stories_load", timeSpentMs);
                                                    FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, "cover_stories_load_plus_client_start_delay", numStartLatency);
                                                    FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, "cover_stories_load_server", item.time);
                                                } else if (sectionInfos.size() == 1 && !sectionInfos.get(0).isFollowed) {
                                                    FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, "section_load_on_demand", timeSpentMs);
                                                    FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, "section_load_on_demand_plus_client_start_delay", numStartLatency);
                                                    FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, "section_load_on_demand_server_time", item.time);
                                                }
                                            } else {
                                                FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, "section_load_load_more", timeSpentMs);
                                                FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, "section_load_load_more_plus_client_start_delay", numStartLatency);
                                                FlipboardUsageManager.submitPerformanceMetricDelay(UsageEvent.EventAction.timing, "section_load_load_more_server_time", item.time);
                                            }
                                        } else {
                                            // Other meta items update the TOC entry through
                                            // pushUserState when both sides carry section data,
                                            // then tell observers whether this is a load-more
                                            // (baseUrl non-null).
                                            final TocSection section = sectionInfo.section.tocSection;
                                            if (section != null && item.section != null) {
                                                user.pushUserState(new FlapUpdateRequestSectionMetaUpdater(this, section, item, sectionInfo));
                                            }
                                            for (final Flap$UpdateObserver sectionObserver : sectionObservers) {
                                                sectionObserver.onItemChanged(item, baseUrl != null);
                                            }
                                        }
                                    } else {
                                        // Items without a type are abbreviated entries for already cached items
                                        final boolean updatePartial = item.type == null;
                                        if (updatePartial) {
                                            // The cached full item from feedItems is passed on
                                            // with the partial flag set; an id not found in the
                                            // cache is only logged.
                                            final FeedItem full = feedItems.get(item.id);
                                            if (full == null) {
                                                Log.mainLog.warn("missing item for abbrev item: %s", item);
                                            } else {
                                                final Iterator<Flap$UpdateObserver> observerIterator = sectionObservers.iterator();
                                                while (observerIterator.hasNext()) {
                                                    observerIterator.next().onItemUpdated(full, true);
                                                }
                                            }
                                        } else {
                                            // Full items go to observers exactly as they arrived,
                                            // with the partial flag cleared.
                                            final Iterator<Flap$UpdateObserver> observerIterator = sectionObservers.iterator();
                                            while (observerIterator.hasNext()) {
                                                observerIterator.next().onItemUpdated(item, false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                if (feedIterator != null) feedIterator.close();
            }
            // After the stream, a logged-in user whose server revision differs from the local
            // state, or who has no local state, gets addSyncObserver(null). A newly received uid
            // with existing sections calls pushUserState(null).
            if (userStateRevision != 0) {
                if (user.userState == null || userStateRevision != user.userState.getRevision()) {
                    user.addSyncObserver((Observer) null);
                }
            } else if (uidReceived) {
                if (user.sections != null && !user.sections.isEmpty()) {
                    this.user.pushUserState((User$StateChanger) null);
                }
            }
        } catch (IOException e) {
            // Network and parse failures are reported only when the request was not cancelled.
            if (!cancelled) {
                notifyFailure(e);
            }
        } finally {
            // Runs on every exit from the try, including the early returns, so each section's
            // refreshing flag is cleared.
            this.finishRequest();
            if (finishCallback != null) finishCallback.call(null);
        }
    }

    /**
     * Recurses into groups and albums that have children. A leaf item has a blank excerptText set
     * to null, and its plain-text and stripped-excerpt getters are called while excerptText is
     * still set. Its markup is replaced by a JSON-escaped copy with the raw field cleared, and
     * excerptText is then set to null.
     */
    private void prepareItem(final FeedItem feedItem) {
        if (feedItem.items != null && (feedItem.isGroup() || feedItem.isAlbum())) {
            final Iterator<FeedItem> iterator = feedItem.items.iterator();
            while (iterator.hasNext()) {
                this.prepareItem(iterator.next());
            }
        } else {
            if (feedItem.excerptText != null && feedItem.excerptText.length() == 0) {
                Log.mainLog.warn("No text, but excerptText is not null", new Object[0]);
                feedItem.excerptText = null;
            }
            feedItem.getPlainText();
            feedItem.getStrippedExcerptText();
            if (feedItem.articleMarkup != null) {
                feedItem.articleMarkupEscaped = HttpUtil.escapeForJson(feedItem.articleMarkup);
                feedItem.articleMarkup = null;
            }
            feedItem.excerptText = null;
        }
    }

    // Skips null entries of the feed stream
    private FeedItem nextItem() {
        // Returns null only when the iterator is exhausted.
        FeedItem feedItem = null;
        while (feedItem == null && feedIterator.hasNext()) feedItem = feedIterator.next();
        return feedItem;
    }

    /**
     * Sends the error only to sections whose lastUpdated is still 0, meaning they have not reached
     * end of stream in this response.
     */
    private void notifyFailure(Exception e) {
        for (Flap$SectionInfo sectionInfo : sectionInfos) {
            if (sectionInfo.lastUpdated != 0) {
                continue;
            }
            for (Flap$UpdateObserver observer : sectionInfo.observers) {
                observer.onError(e);
            }
        }
    }
}
