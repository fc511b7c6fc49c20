/*
 * Rx function that maps a Section to its cached feed items by delegating to
 * SectionDataCache.loadItems.
 */
package flipboard.io;

import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

import rx.functions.Func1;

final class SectionDataCache$LoadItems implements Func1<Section, List<FeedItem>> {
    @Override public final List<FeedItem> call(Section section) {
        return SectionDataCache.loadItems(section);
    }
}
