/*
 * Keeps one lazily created manager that turns the user's cover section into at most ten widget
 * items with large, ready images and sends an APPWIDGET_UPDATE broadcast to every small and medium
 * home-screen widget. Section notifications, the refresh run at construction and a sections-reset
 * observer all lead into updateItems followed by updateWidgets. A repeating inexact alarm delivers
 * to AlarmReceiver, which runs updateWidgets again unless the user refreshed within six hours. The
 * alarm interval, in seconds, and a cached widget count live in the widget_state preferences.
 * WidgetItem lets a rendering thread block until its images download or a timeout passes.
 */
package flipboard.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.SparseIntArray;

import flipboard.app.FlipboardApplication;
import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.Download$Data;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.usage.UsageEvent;
import flipboard.util.Callback;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class FlipboardWidgetManager implements Observer {
    static final Log log = Log.getLogger("widget");
    static FlipboardWidgetManager instance;
    /**
     * Holds widget_count, the cached number of widgets, and widget_updates, the alarm interval in
     * seconds.
     */
    final SharedPreferences prefs;
    long lastUpdateTime;
    long lastSectionRefresh;
    /**
     * When true, the next connection notification that reports a usable network clears it and
     * forces a widget update.
     */
    boolean pendingUpdate;
    /**
     * Set by an EXCEPTION from the current section and cleared at its END_UPDATE, so a failed
     * update keeps the previous items.
     */
    boolean sectionFailed;
    
    final Context context;
    Section section;

    /**
     * Rebuilt from scratch by updateItems and capped at ten entries.
     */
    ArrayList<WidgetItem> widgetItems;
    SparseIntArray pendingCounts;

    /**
     * -1 means not counted yet; stored zeros are removed from preferences, so a later start reads
     * -1 here and counts again.
     */
    private int widgetCount = -1;

    @Override
    public void notify(Object sender, Object msg, Object arg) {
        // Only events whose sender is the section held right now count; a section replaced by a
        // reset can still notify but fails the identity checks.
        Section changedSection = (Section) sender;
        Section$Message message = (Section$Message) msg;
        log.debug("notify: %s %s, failed %b", changedSection, message, sectionFailed);
        if (changedSection == section && message == Section$Message.EXCEPTION) {
            sectionFailed = true;
        }
        if (changedSection == section && message == Section$Message.END_UPDATE) {
            // Keep the previous items if the update failed
            if (sectionFailed) {
                sectionFailed = false;
            } else if (changedSection.hasItems()) {
                updateItems(changedSection);
            }
            // Passing true skips the one-minute throttle in updateWidgets, so the widgets are
            // redrawn even when the old items were kept.
            updateWidgets(true);
        }
    }

    /**
     * Background updates are allowed unless the network is in on-demand mobile mode; the reset
     * observer uses this to turn the alarm off.
     */
    static boolean shouldUpdateInBackground() {
        return !NetworkManager.sharedInstance.isOnDemandMobile();
    }

    /**
     * Renders from cached items when the section has any; otherwise it starts a fetch whose result
     * arrives later through notify at END_UPDATE.
     */
    public final void refreshSection() {
        lastSectionRefresh = System.currentTimeMillis();
        section.observeItems().subscribe(
                new Action1() {
                    @Override
                    public void call(Object obj) {
                        if (((List) obj).isEmpty()) {
                            // No broadcast is sent here; widgets wait for END_UPDATE of this
                            // fetch.
                            section.fetchUpdate(false, (Callback) null, (Bundle) null);
                        } else {
                            updateItems(section);
                            // Unforced, so this call is skipped if the one-minute throttle
                            // applies.
                            updateWidgets(false);
                        }
                    }
                });
    }

    private FlipboardWidgetManager(Context context) {
        this.context = context;
        // The constructor must assign section and register as its observer before refreshSection,
        // which subscribes to section and whose fetch reports back through notify.
        prefs = context.getSharedPreferences("widget_state", Context.MODE_PRIVATE);
        widgetItems = new ArrayList<WidgetItem>();
        pendingCounts = new SparseIntArray();

        // Reading the stored count lets getWidgetCount skip querying AppWidgetManager when a
        // nonzero count was saved.
        widgetCount = prefs.getInt("widget_count", -1);

        section = FlipboardManager.instance.user.coverSection;
        section.addObserver(this);
        refreshSection();

        FlipboardManager.instance.addObserver(new Observer() {
            @Override
            public void notify(Object flipboardManager, Object message, Object object) {
                if (message == FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS) {
                    // Moves this observer from the old cover section to the new one so only the
                    // current section drives updates.
                    section.removeObserver(FlipboardWidgetManager.this);
                    section = FlipboardManager.instance.user.coverSection;
                    section.addObserver(FlipboardWidgetManager.this);
                    log.debug("Reset sections: %s", section);
                    updateItems(section);
                    int updated = updateWidgets(true);
                    if (updated > 0) {
                        // With no stored interval this is -1 * 1000 = -1000 ms, so the four-hour
                        // default of 14,400,000 ms is used instead.
                        long interval = getUpdateInterval();
                        // If no auto update is set, start once every four hours
                        if (interval < 0) {
                            interval = AlarmManager.INTERVAL_HOUR * 4;
                        }
                        if (!shouldUpdateInBackground()) {
                            interval = -1L;
                        }
                        // truncate is false, so the default or disabled interval is scheduled
                        // without being written to preferences.
                        setAlarm(interval, false);
                    } else {
                        // No widgets exist, so any pending alarm is cancelled.
                        setAlarm(-1L, false);
                    }
                }
            }
        });
        NetworkManager.sharedInstance.addConnectionObserver(new Observer() {
            @Override
            public void notify(Object object, Object connectionUrl, Object connectionErrorType) {
                if (((NetworkManager) object).isUsable() && pendingUpdate) {
                    pendingUpdate = false;
                    updateWidgets(true);
                }
            }
        });

        if (getWidgetCount() > 0) {
            // Re-arms with the stored interval; a stored 3600 arms a one-hour alarm, while a
            // missing value gives -1000, which cancels and clears it.
            startAlarm();
        }
    }

    /**
     * Lazily counts the widgets on first use.
     */
    public final int getWidgetCount() {
        if (widgetCount == -1) {
            countWidgets();
        }
        return widgetCount;
    }

    /**
     * Sums the widget ids of both provider classes and caches the total; updateWidgets uses the
     * same two classes.
     */
    final void countWidgets() {
        Class<? extends FlipboardWidget> keyArr[] = new Class[] {
                FlipboardWidgetSmall.class,
                FlipboardWidgetMedium.class,
        };
        int count = 0;
        for (Class<? extends FlipboardWidget> widgetClass : keyArr) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                    widgetClass));
            count += appWidgetIds.length;
        }
        saveWidgetCount(count);
    }

    private void saveWidgetCount(int count) {
        // Clamping keeps -1 reserved as the not-counted marker.
        if (count < 0) count = 0;

        // Preferences are written only when the count changes.
        if (widgetCount != count) {
            log.debug("Updating widget count: %d", count);
            widgetCount = count;
            if (count == 0) {
                prefs.edit().remove("widget_count").apply();
            } else {
                prefs.edit().putInt("widget_count", count).apply();
            }
        }
    }

    /**
     * Returns -1 when throttled, otherwise the number of broadcasts sent, which also becomes the
     * cached widget count; callers treat 0 as having no widgets.
     */
    public final int updateWidgets(boolean clearImageCache) {
        log.debug("update widgets: %b", clearImageCache);

        // Skip if the widgets were updated within the last minute
        if (!clearImageCache && lastUpdateTime >= System.currentTimeMillis() - 60000) {
            return -1;
        }

        int count = 0;
        Class<? extends FlipboardWidget> keyArr[] = new Class[] {
                FlipboardWidgetSmall.class,
                FlipboardWidgetMedium.class
        };

        for (Class<? extends FlipboardWidget> widgetClass : keyArr) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                    widgetClass));
            // Each widget gets its own broadcast to its provider class, carrying a one-element id
            // array.
            for (int appWidgetId : appWidgetIds) {
                log.debug("Updating %s: #%d", widgetClass.getName(), appWidgetId);
                Intent intent = new Intent(context, widgetClass);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        new int[] { appWidgetId });
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                context.sendBroadcast(intent);
                count++;
            }
        }
        saveWidgetCount(count);
        return count;
    }

    /**
     * Touching marks the section as in use before handing it out; the lock is shared with
     * updateItems.
     */
    public final synchronized Section getSection() {
        if (section != null) {
            section.touch();
        }
        return section;
    }

    /**
     * Flattens depth-first in order: groups are expanded, albums dropped, everything else kept, so
     * [A, group(B, album C), D] yields [A, B, D].
     */
    private static void collectItems(List<FeedItem> flatItems, List<FeedItem> items) {
        for (FeedItem item : items) {
            if (item.isGroup()) {
                collectItems(flatItems, item.items);
            } else if (!item.isAlbum()) {
                flatItems.add(item);
            }
        }

    }

    public final boolean hasItems() {
        return !widgetItems.isEmpty();
    }

    /**
     * Clears first, so a section without items leaves the widget empty; then scans the flat items
     * in order and stops once ten qualify.
     */
    public final synchronized void updateItems(Section sourceSection) {
        widgetItems.clear();
        pendingCounts.clear();

        List<FeedItem> flatItems = new ArrayList<FeedItem>();
        if (sourceSection.items == null) {
            return;
        }
        collectItems(flatItems, sourceSection.items);
        boolean foundBigImage = false;
        for (int i = 0; i < flatItems.size() && !foundBigImage; i++) {
            WidgetItem item = new WidgetItem(flatItems.get(i));
            boolean itemHasBigImages;
            // hideOnCover excludes an item only while the useHideOnCoverForWidget setting is on.
            boolean hideOnCover = item.item.hideOnCover && FlipboardManager.instance.getSettings().useHideOnCoverForWidget;
            if (!hideOnCover && item.item.nsfw == 0 && item.item.getImage() != null) {
                if (item.item.isAlbum() && item.item.items != null && !item.item.items.isEmpty()
                        && item.item.items.get(0).getImage().original_width > 200 && item.imageUrl != null) {
                    itemHasBigImages = WidgetItem.isImageReady(item.imageUrl);
                } else {
                    // An item qualifies with an image wider than 200 pixels, a URL and a ready
                    // image: width 200 fails, 201 passes.
                    itemHasBigImages = item.item.getImage().original_width > 200 && item.imageUrl != null &&
                            item.item.nsfw == 0 &&
                                    WidgetItem.isImageReady(item.imageUrl);
                }
            } else {
                itemHasBigImages = false;
            }
            if (itemHasBigImages) {
                widgetItems.add(item);
                // Reaching ten ends the scan through the loop condition.
                foundBigImage = widgetItems.size() >= 10;
            }
        }
    }

    /**
     * pendingCount is the number of images still awaited, 0 to 2, counted down by download status
     * callbacks.
     */
    static class WidgetItem extends Download$Observer {
        final FeedItem item;
        final FeedItem referrer;
        final String imageUrl;
        final String authorImageUrl;
        int pendingCount;

        WidgetItem(FeedItem item) {
            this.item = item;
            referrer = (item.referredByItems == null || item.referredByItems.isEmpty()) ? null :
                    item.referredByItems.get(0);

            String itemImageUrl = item.getImageUrl();
            if (itemImageUrl != null) {
                this.imageUrl = itemImageUrl;
                pendingCount++;
            } else {
                imageUrl = null;
            }

            // The item's own author image is used only when it also has an author name; otherwise
            // the first referrer's author image, if any.
            if (item.authorDisplayName != null && item.authorImage != null) {
                authorImageUrl = item.authorImage.getSmallestUrl();
                pendingCount++;
            } else if (referrer != null && referrer.authorImage != null) {
                authorImageUrl = referrer.authorImage.getSmallestUrl();
                pendingCount++;
            } else {
                authorImageUrl = null;
            }
        }

        /**
         * With no usable network or in on-demand mobile mode, readiness means already downloaded;
         * the lookup handle is released either way. Otherwise the image is treated as fetchable
         * and ready.
         */
        static boolean isImageReady(String url) {
            // Without a usable, non on-demand network only an already downloaded image counts as ready
            boolean ready;
            if (NetworkManager.sharedInstance.isOnDemandMobile() || !NetworkManager.sharedInstance.isUsable()) {
                Download download = DownloadManager.instance.download(url, false, false);
                try {
                    ready = download.isReady();
                } finally {
                    download.release();
                }
            } else {
                ready = true;
            }
            return ready;
        }

        /**
         * Returns a bitmap handle only for a download that is ready already; a download that isn't
         * is released and null returned, as it is for a null URL.
         */
        static BitmapManager$Handle loadBitmap(String url) {
            if (url != null) {
                Download download = DownloadManager.instance.download(url, false, false);
                if (download.isReady()) {
                    return BitmapManager.instance.getDownloadHandle(download, false);
                } else {
                    download.release();
                }
            }
            return null;
        }

        /**
         * Counts the pending images down once a download has finished.
         */
        private synchronized void onDownloadStatus(Download download, Download$Status status) {
            log.debug("%s: %s", status, download.url);
            // Any status ordered after Loading counts as finished; the no-argument notify() is
            // Object.notify on this item's monitor and wakes the thread in waitForImages.
            if (status.ordinal() > Download$Status.Loading.ordinal()) {
                pendingCount--;
                notify();
            }
        }

        @Override
        public void notify(Download subject, Download$Status object, Download$Data arg) {
            onDownloadStatus(subject, object);
        }

        /**
         * Wait for download completion before rendering items.
         */
        final synchronized boolean waitForImages(long timeoutInMs) {
            boolean isReady = false;
            log.debug("Item %s: waiting for %d images, timeoutInMs %d", item.id, pendingCount, timeoutInMs);

            if (pendingCount == 0)
                return true;

            setPriority(50);

            Download imageDownload = null;
            if (imageUrl != null) {
                imageDownload = DownloadManager.instance.download(imageUrl, true, false);
                imageDownload.addObserver(this);
            }

            Download authorImageDownload = null;
            if (authorImageUrl != null) {
                authorImageDownload = DownloadManager.instance.download(authorImageUrl, true, false);
                authorImageDownload.addObserver(this);
            }

            try {
                long t0 = System.currentTimeMillis();
                long deadline = t0 + timeoutInMs;
                while (pendingCount > 0 && System.currentTimeMillis() < deadline && NetworkManager.sharedInstance.isUsable()) {
                    log.debug("Item %s: waiting for %d images", item.id, pendingCount);
                    log.debug("item mage download: %s", imageDownload);
                    log.debug("author image download: %s", authorImageDownload);
                    // wait releases the monitor so the synchronized onDownloadStatus can run; the
                    // one-second cap rechecks the deadline and network without a callback.
                    wait(1000);
                }
                // The result comes from the downloads' own readiness, not from pendingCount.
                isReady = (imageDownload == null || imageDownload.isReady()) &&
                        (authorImageDownload == null || authorImageDownload.isReady());
            } catch (InterruptedException e) {
                // An interrupt leaves isReady false.
                log.warn(e);
            } finally {
                // Each download opened above loses this observer and is released even on
                // interrupt.
                if (imageDownload != null) {
                    imageDownload.removeObserver(this);
                    imageDownload.release();
                }

                if (authorImageDownload != null) {
                    authorImageDownload.removeObserver(this);
                    authorImageDownload.release();
                }

            }
            log.debug("Item %s: listener removed, %d images pending", item.id, pendingCount);
            return isReady;
        }
    }

    /**
     * Stored in seconds: 3600 gives 3,600,000 ms, a missing value gives -1000 ms.
     */
    public final long getUpdateInterval() {
        return prefs.getInt("widget_updates", -1) * DateUtils.SECOND_IN_MILLIS;
    }

    /**
     * Reapplies the stored interval and writes it back.
     */
    public final void startAlarm() {
        setAlarm(getUpdateInterval(), true);
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action. A positive interval
     * schedules a repeating alarm first firing one interval from now on the elapsed clock, which
     * does not wake the device; otherwise the alarm is cancelled. With truncate, the interval is
     * saved in whole seconds (90500 ms saves 90) or removed when negative.
     */
    public final void setAlarm(long interval, boolean truncate) {
        log.debug("setAlarm: %d.  truncate %b", interval, truncate);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = new Intent(context, AlarmReceiver.class);
        alarm.setAction("widget_alarm_update");
        PendingIntent pending;
        pending = PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_CANCEL_CURRENT);
        if (interval > 0) {
            mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + interval,
                    interval, pending);
        } else {
            mgr.cancel(pending);
        }

        if (truncate) {
            if (interval >= 0) {
                prefs.edit().putInt("widget_updates", (int) (interval / DateUtils.SECOND_IN_MILLIS)).apply();
            } else {
                prefs.edit().remove("widget_updates").apply();
            }
        }
    }

    /**
     * The lock keeps concurrent first calls from building two managers.
     */
    public static synchronized FlipboardWidgetManager getInstance() {
        if (instance == null) {
            instance = new FlipboardWidgetManager(FlipboardApplication.instance);
        }
        return instance;
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.debug("onReceive: %s", intent);
            FlipboardWidgetManager manager = getInstance();
            int updated = manager.getWidgetCount();

            // Skip if it's been within 6 hours of a session
            if (updated > 0 && System.currentTimeMillis() - FlipboardManager.instance.user.lastRefreshTime < DateUtils.HOUR_IN_MILLIS * 6) {
                log.debug("skip update: %s", intent);
                return;
            }

            updated = manager.updateWidgets(false);

            if (updated == 0) {
                manager.setAlarm(-1L, false);
                return;
            }


        }
    }

    /**
     * Marks the app entry as coming from a widget, logs a tap event from the intent's widget
     * extras and item details, then strips those extras so the intent no longer carries them.
     */
    public static void logWidgetTap(Intent intent, String sectionId, String itemId, FeedItem item) {
        FlipboardManager.instance.appEnterNavFrom = UsageEvent.AppEnterNavFrom.widget;

        UsageEvent event = new UsageEvent(UsageEvent.EventAction.tap, UsageEvent.EventCategory.widget);
        event.set(UsageEvent.CommonEventData.type, intent.getStringExtra(FlipboardWidget.extraWidgetType));
        event.set(UsageEvent.CommonEventData.method, intent.getStringExtra(FlipboardWidget.extraWidgetTapType));
        event.set(UsageEvent.CommonEventData.section_id, sectionId);
        event.set(UsageEvent.CommonEventData.item_id, itemId);
        if (item != null) {
            event.set(UsageEvent.CommonEventData.item_partner_id, item.partnerID);
            event.set(UsageEvent.CommonEventData.url, item.sourceURL);
        }
        event.submit();

        // Remove the widget launch extras
        intent.removeExtra("launch_from");
        intent.removeExtra(FlipboardWidget.extraWidgetType);
        intent.removeExtra(FlipboardWidget.extraWidgetTapType);
        intent.removeExtra("extra_opened_from_widget");
    }
}
