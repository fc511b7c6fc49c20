package flipboard.remoteservice;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.Locale;

// The feeds of the external library app: the server's externalLibraryFeeds.json names a section for each
// category, locale and content type ({category: {locale: {contentType: remoteid}}}); the user keeps them as extra sections.
public class RemoteServiceUtil {

    public static String getSectionId(String category, Locale locale, FLFeedItemContentProvider$ContentType contentType) {
        byte[] bytes = FlipboardManager.instance.getWatchedFile("externalLibraryFeeds.json", null).readBytes();
        FLObject feeds = bytes == null ? null : JsonSerializationWrapper.readValueFromBytes(bytes, FLObject.class);
        FLObject byLocale = feeds == null ? null : feeds.getObject(category);
        FLObject byType = byLocale == null ? null : byLocale.getObject(locale.toString());
        return byType == null ? null : byType.getString(contentType.name());
    }

    public static Section findSectionByRemoteId(String remoteId) {
        for (Section section : FlipboardManager.instance.user.extraSections) {
            if (section.matchesRemoteId(remoteId)) {
                return section;
            }
        }
        return null;
    }
}
