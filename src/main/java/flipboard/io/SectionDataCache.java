package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.json.FlipboardSerializer;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.persist.DiskPersister;
import flipboard.service.FlCrashListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SharedAndroidUtil;
import flipboard.util.SharedJavaUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Util methods for reading and writing Item data to disk cache
 */
public class SectionDataCache {

    private static DiskPersister itemCachePersister;

    private static DiskPersister openItemCache() {
        if (itemCachePersister == null) {
            File baseDir = new File(FlipboardApplication.instance.getCacheDir(), "item-cache");
            baseDir.mkdir();
            itemCachePersister = new DiskPersister(baseDir, new FlipboardSerializer());
        }
        return itemCachePersister;
    }

    private static DiskPersister sidebarCachePersister;

    static DiskPersister openSidebarCache() {
        if (sidebarCachePersister == null) {
            File baseDir = new File(FlipboardApplication.instance.getCacheDir(), "sidebar-cache");
            baseDir.mkdir();
            sidebarCachePersister = new DiskPersister(baseDir, new FlipboardSerializer());
        }
        return sidebarCachePersister;
    }

    /**
     * Store items in a section to disk
     */
    public static void saveItems(final Section section) {
        traceCall("ItemCache:saveItemsToDisk");

        if (section == null || section.tocSection.remoteid == null || section.items == null || section.items.isEmpty()) {
            return;
        }

        List<FeedItem> itemsToSave = new ArrayList<>();

        // Limit items (and group sub-items) to MaxSavedItemCount
        int maxItemsToSave = FlipboardManager.instance.getSettings().MaxSavedItemCount;
        int addedCount = 0;
        for (FeedItem item : section.items) {
            if (addedCount < maxItemsToSave) {
                itemsToSave.add(item);
                addedCount += item.isGroup() ? (item.items != null ? item.items.size() : 1) : 1;
            } else {
                break;
            }
        }

            String sectionKey = section.tocSection.remoteid;

        openItemCache().store(sectionKey, itemsToSave);
    }

    public static void clearItems(Section section) {
        traceCall("ItemCache:clearItems");

        if (section != null && section.tocSection.remoteid != null) {
        openItemCache().remove(section.tocSection.remoteid);
        openSidebarCache().remove(section.tocSection.remoteid);
    }
    }


    public static List<FeedItem> loadItems(Section section) {
        if (section != null) {
            return readItems(section.tocSection.remoteid);
        } else {
            return new ArrayList<FeedItem>();
        }
    }

    public static List<FeedItem> readItems(String sectionId) {
        traceCall("ItemCache:readItemsFromDisk");
        List<FeedItem> objects = null;
        Type type = new SectionDataCache$FeedItemListType().getType();

        if (sectionId != null) {
            objects = openItemCache().load(sectionId, type);
        }

        if (objects == null) {
            objects = new ArrayList<>();
        }

        return objects;
    }

    private static void traceCall(String methodName) {
        try {
            SharedAndroidUtil.checkCall(methodName);
        } catch (Exception e) {
            if(FlipboardManager.instance.useTrackedTasks) {
                ExceptionHandler.saveException(e, new FlCrashListener());
            } else {
                e.printStackTrace();
            }
        }
    }

    public static Observable<List<FeedItem>> loadItemsAsync(Section section) {
        return Observable.from(new Section[]{section}).subscribeOn(Schedulers.io()).map(new SectionDataCache$LoadItems());
    }

    public static void saveSidebar(Section section) {
        traceCall("ItemCache:saveSidebarToDisk");
        if (section != null && section.tocSection.remoteid != null) {
            openSidebarCache().store(section.tocSection.remoteid, section.sidebarGroups);
        }
    }

    public static Observable<List<SidebarGroup>> loadSidebarAsync(Section section) {
        return Observable.from(new Section[]{section}).map(new SectionDataCache$LoadSidebarGroups()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static void clearCaches() {
        SharedJavaUtil.delete(openItemCache().dir);
        SharedJavaUtil.delete(openSidebarCache().dir);
    }

}
