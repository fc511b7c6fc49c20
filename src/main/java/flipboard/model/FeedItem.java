/*
 * Holds one feed entry as parsed from the server, whether an article, video, album, group, section
 * cover or client-made placeholder, and works out display values from its raw fields. Image
 * lookups fall back through the poster image, album children, and the inline, album-art and plain
 * images. The stripped-text getters convert HTML once and cache the result in fields. Like,
 * comment, share and activity state lives in the inherited commentary and is changed only on the
 * primary item, the first referring item when there is one. These updates run on the main thread
 * and then notify observers, and a like is shown at once and rolled back if the server refuses or
 * fails.
 */
package flipboard.model;

import android.os.Bundle;

import com.facebook.ads.NativeAd;

import flipboard.activities.FLPreferenceFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.section.SectionFragment;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.Flap$LikeUnlikeRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$MagazineVisibility;
import flipboard.service.ServiceReloginObserver;
import flipboard.service.User;
import flipboard.settings.Facebook;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.VideoUtil;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FeedItem extends HasCommentaryItem implements ContentDrawerListItem, Cloneable {
    /**
     * Type values made by the client rather than received from the server; isAppCover and
     * isNativeAd compare type against two of these.
     */
    public static final String TYPE_PROFILE_SUMMARY_ITEM = "synthetic-client-profile-summary-item";
    public static final String TYPE_PROFILE_PAGE = "synthetic-client-profile-page";
    public static final String TYPE_NATIVE_AD = "native-ad";
    public static final String TYPE_APP_COVER = "synthetic-client-app-cover";
    public static final String TYPE_REFRESH = "synthetic-action-refresh";
    /** After an unlike, the item's activity may be fetched again after this many milliseconds. */
    static final long GET_ACTIVITY_MIN_INTERVAL = 60 * 1000L;
    /**
     * The item type.
     */
    public String type;

    public String id;

    /**
     * Content of the item.
     */
    public String text;

    /**
     * Cached plain-text form of text, filled by getPlainText or getStrippedText; once set it is
     * returned as is, even if text changes later.
     */
    public String plainText;

    public String service;

    /**
     * Cache for getStrippedTitle; transient, so Java serialization leaves it out and it is rebuilt
     * from title when next asked for.
     */
    public transient String strippedTitle;

    /**
     * The item or group title.
     */
    public String title;

    public String subtitle;

    public String description;

    public String excerptText;
    /**
     * Cache for getStrippedExcerptText, filled from excerptText on first call.
     */
    public String strippedExcerptText;

    public String sidebarType;

    public String partnerID;

    public String sourceDomain;

    /**
     * Zero means no date: hideTimelineDate then hides the date whatever hideTimelineDate says.
     */
    public long dateCreated;
    /**
     * URL to the original item.
     */
    public String sourceURL;

    public String url;

    public String sourceMagazineURL;

    /**
     * The height of the original image.
     */
    public int original_height;

    /**
     * The width of the original image.
     */
    public int original_width;

    public boolean disabled;

    /**
     * For items of type video, getImage and getImageUrl return this ahead of every other image.
     */
    public Image posterImage;

    /**
     * Name of, and link to, the original author of the item.
     */
    public String authorDisplayName, articleMarkup, articleMarkupEscaped, authorURL, authorDescription;

    /**
     * How the original author identifies themself to the service.
     */
    public String authorUsername;

    public String postedBy;

    /**
     * The author's ID on the service.
     */
    public String userid;

    /**
     * The author's accounts on services.
     */
    public UserServices user;

    /**
     * The author's avatar.
     */
    public Image authorImage;

    /**
     * Last fallback after inlineImage and albumArtImage in getImage, getImageUrl and
     * canShowOnCover.
     */
    public Image image;
    public FeedArticle article;

    /**
     * An image to show in line with this item.
     */
    public Image inlineImage;

    /**
     * An album art image to show in line with this item.
     */
    public Image albumArtImage;

    public boolean hideImageUrl;

    /**
     * The cover image of a section.
     */
    public Image tileImage;

    /**
     * The cover image of a section.
     */
    public Image coverImage;

    /**
     * The profile background image of this user if available
     */
    public Image profileBackgroundImage;

    public String h264URL;
    public String videoSiteURL;
    public String audioURL;
    public String artist;
    public String album;

    public String action;

    /**
     * The service that this item's content comes from.
     */
    public String contentService;

    /**
     * The items this item had been referred by.
     */
    public List<FeedItem> referredByItems;

    public String remoteid;

    /**
     * Group info.
     */
    public String sectionTitle;
    public String groupId;
    public String sectionID;
    public String feedTitle;
    public String feedUrl;
    public String feedType;
    public String franchiseId;
    /**
     * Child items; for albums, the first child with an image supplies this item's image, and
     * getChildren hands them to the content drawer.
     */
    public List<FeedItem> items;
    public List<String> categories;
    public float duration;
    public String language;
    public int totalCount;

    public long time;

    /**
     * Errors that occurred while obtaining the item.
     */
    public String errormessage;

    public String magazineTarget;

    public String pageKey;

    public String actionTitle;
    public String alertMessage;
    public String alertLink;

    public String visibilityDisplayName;

    /**
     * Display name of the host; preferred over the author's name when set.
     */
    public String hostDisplayName;

    public String publisher;
    public boolean EOS;

    /**
     * Does the item need a full page view?
     */
    public boolean wantsFullPage = false;

    /**
     * Notification type of the feed item
     */
    public String notificationType;

    /**
     * The item's social id on Flipboard.
     */
    public String flipboardSocialId;

    public String clickValue;

    public FLObject additionalUsage;

    public List<FeedItem> crossPosts;

    public FeedItem via;

    public String videoService;

    public String callToActionText;

    // Suggested reason for this item
    public FeedItem$Note reason;

    /**
     * Searched by type: the first link typed author, link or magazine is returned by the getter
     * for that type.
     */
    public List<FeedSectionLink> sectionLinks;

    /**
     * getPageKey returns this when set, otherwise id.
     */
    public String nextPageKey;

    public boolean neverLoadMore;

    public List<SidebarGroup> groups;
    /**
     * Only entries of type image whose image is croppable count toward getImageCount and
     * getCroppableImages.
     */
    public List<FeedItem> inlineItems;

    public String subhead;
    public boolean canAutoplay = true;
    public String fullText;
    public String endOfArticleHTML;

    /**
     * Any value above zero stops canShowFullBleedImage from ever returning true.
     */
    public int nsfw;

    public String license;
    public String itemPrice;
    public String ecommerceCheckoutURL;

    public String videoEmbedHTML;
    public String strategy;

    public FeedItemRenderHints groupRenderHints;

    // This is the title to show if a section has had no items yet
    public String noItemsText;

    public boolean preselected;
    public float prominence = 0.5f;

    public Invite invite;

    public int unreadCount;

    public List<String> impressionTrackingUrls;
    public List<String> clickTrackingUrls;

    public String impressionValue;

    public long hashCode;

    /**
     * Read by getCoverImage and getActivityId; its tileImage and image rank between this item's
     * own cover and tile images.
     */
    public FeedSection section;

    public boolean isRead;

    public boolean canRead;

    public String sponsoredCampaign;
    public boolean sponsored;

    public FeedSectionLink profileSectionLink;

    public String rssText;
    public String rssCustomClasses;
    public String rssBaseURL;

    public String textColor;

    public int count;

    public boolean success;

    public boolean hideTimelineDate;


    /**
     * Followed by getOriginal only when original is null.
     */
    public FeedItem originalFlip;

    /**
     * Enclosing group item; getAdditionalUsage climbs to it when this item has no usage data.
     * Transient, so it is not kept through Java serialization.
     */
    public transient FeedItem parentGroup;

    public String imageAttribution;
    public List<String> urls;

    /**
     * Followed first by getOriginal, ahead of originalFlip.
     */
    public FeedItem original;
    public FeedItem refersTo;
    public String version;
    public boolean meteringEnabled;

    public CommentaryResult.Item activity;

    public boolean hideOnCover;
    public String original_hints;
    public FeedItem mainItem;
    /**
     * Per-item permission flags, true by default; canLike, canUnlike and canShare combine them
     * with service-wide ConfigService flags, which win when false.
     */
    public boolean canLike = true;
    public boolean canUnlike = true;
    public boolean canReply = true;
    public boolean canShare = true;
    public boolean canCompose = true;
    public boolean canShareLink = true;
    public boolean canUnread = true;
    public boolean _private;
    /**
     * Changed by setLiked, always on the main thread.
     */
    public boolean isLiked;
    public boolean hideContributors;
    public String imageURL;

    /**
     * The server generated an ad that should be rendered into the cover
     */
    public transient Ad flintAd;
    /**
     * Native ad from Facebook's native ad SDK
     */
    public transient NativeAd facebookNativeAd;

    public FeedItem() {

    }

    /**
     * Builds an author-style item from a section link: service, username, user ID and title are
     * copied, and the link's image URL goes into the small slot of a fresh author image.
     */
    public FeedItem(FeedSectionLink link) {
        service = link.service;
        authorUsername = link.username;
        userid = link.userID;
        authorDisplayName = link.title;
        if (authorImage == null)
            authorImage = new Image();
        authorImage.smallURL = link.imageURL;
    }

    /**
     * A blank callToActionText, as judged by JavaUtil.isBlank, falls back to actionTitle, which
     * may itself be null.
     */
    public String getCallToActionText() {
        if (!JavaUtil.isBlank(callToActionText)) {
            return callToActionText;
        } else {
            return actionTitle;
        }
    }

    /**
     * Uses clone(); the class declares Cloneable, and null is returned only if clone throws
     * CloneNotSupportedException.
     */
    public FeedItem copy() {
        try {
            return (FeedItem) clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Order: a video's poster image, then, for an album, the first child whose own getImage is
     * non-null, then inlineImage, albumArtImage and image. Children are checked recursively, so
     * nested albums work. An album whose children have no image falls through to its own fields.
     * Example: an album with children [no image, image X] returns X.
     */
    public Image getImage() {
        if (type != null) {
            if (type.equals("video") && posterImage != null) {
                return posterImage;
            } else if (isAlbum() && items != null && items.size() > 0) {
                for (FeedItem item : items) {
                    Image itemImage = item.getImage();
                    if (itemImage != null) {
                        return itemImage;
                    }
                }
            }
        }
        if (inlineImage != null) {
            return inlineImage;
        } else if (albumArtImage != null) {
            return albumArtImage;
        } else if (image != null) {
            return image;
        }
        return null;
    }

    /**
     * Unlike getImage, this ranks by size before source: medium URLs of the inline, album-art and
     * plain images, then their large URLs, then small. Example: inlineImage holding only a
     * largeURL and image holding a mediumURL gives image.mediumURL. Video and album handling
     * matches getImage.
     */
    public String getImageUrl() {
        if (type != null) {
            if (type.equals("video") && posterImage != null) {
                return posterImage.getImage();
            } else if (isAlbum() && items != null && items.size() > 0) {
                for (FeedItem item : items) {
                    String itemImageUrl = item.getImageUrl();
                    if (itemImageUrl != null) {
                        return itemImageUrl;
                    }
                }
            }
        }
        if (inlineImage != null && inlineImage.mediumURL != null) {
            return inlineImage.mediumURL;
        } else if (albumArtImage != null && albumArtImage.mediumURL != null) {
            return albumArtImage.mediumURL;
        } else if (image != null && image.mediumURL != null) {
            return image.mediumURL;
        } else if (inlineImage != null && inlineImage.largeURL != null) {
            return inlineImage.largeURL;
        } else if (albumArtImage != null && albumArtImage.largeURL != null) {
            return albumArtImage.largeURL;
        } else if (image != null && image.largeURL != null) {
            return image.largeURL;
        } else if (inlineImage != null && inlineImage.smallURL != null) {
            return inlineImage.smallURL;
        } else if (albumArtImage != null && albumArtImage.smallURL != null) {
            return albumArtImage.smallURL;
        } else if (image != null && image.smallURL != null) {
            return image.smallURL;
        } else {
            return null;
        }
    }

    /**
     * True if any of the three own images allows it; unlike getImage, the poster image and album
     * children are not consulted.
     */
    public boolean canShowOnCover() {
        return ((inlineImage != null && inlineImage.canShowOnCover())
                || (albumArtImage != null && albumArtImage.canShowOnCover())
                || (image != null && image.canShowOnCover())
               );
    }

    /**
     * Asks getBestUrl to fit an unbounded box, so Image.getBestFitUrl chooses with the largest
     * possible width and height.
     */
    public String getLargestUrl() {
        return getBestUrl(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Uses getImage's fallback order, so an album has an image if any child does.
     */
    public boolean hasImage() {
        Image image = getImage();
        return image != null && image.hasValidUrl();
    }

    /**
     * Counts this item's own image plus each inline item of type image, skipping null entries and
     * images that report noCrop. Example: a croppable own image and inline items [image, text,
     * image with noCrop] give 2.
     */
    public int getImageCount() {
        int count = (hasImage() && !getImage().noCrop()) ? 1 : 0;
        if (inlineItems != null) {
            int len = inlineItems.size();
            for (int i = 0; i < len; i++) {
                FeedItem item = inlineItems.get(i);
                if (item != null && item.isImage() && item.hasImage() && !item.getImage().noCrop()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Same selection as getImageCount, capped at max: the own image first, then inline images in
     * list order until the list holds max.
     */
    public List<Image> getCroppableImages(int max) {
        List<Image> images = new ArrayList<Image>(max);
        if (hasImage() && !getImage().noCrop()) {
            images.add(getImage());
        }
        if (inlineItems != null) {
            int len = inlineItems.size();
            for (int i = 0; images.size() < max && i < len; i++) {
                FeedItem item = inlineItems.get(i);
                if (item != null && item.isImage() && item.hasImage() && !item.getImage().noCrop()) {
                    images.add(item.getImage());
                }
            }
        }
        return images;
    }

    /**
     * The large URL is kept only when animated GIFs are on in preferences and the URL's file
     * extension resolves to a MIME type containing gif. Otherwise url is reset to null and
     * Image.getBestFitUrl picks a URL for the given width and height. Returns null when the item
     * has no image.
     */
    public String getBestUrl(int width, int height) {
        String url = null;
        Image image = getImage();
        if (image != null) {
            if (image.largeURL != null) {
                url = image.largeURL;
                String mimeType = null;
                FlipboardManager flipboardManager = FlipboardManager.instance;
                // With the preference off, mimeType stays null, so the large URL is always dropped
                // below.
                if (flipboardManager.preferences.getBoolean("animate_gifs", FLPreferenceFragment.hasLargeHeap))
                    mimeType = HttpUtil.resolveMimeType(null, HttpUtil.getFileExtension(url));
                // Only animated gifs are served from the large url directly
                if (mimeType == null || !mimeType.contains("gif")) {
                    url = null;
                }
            }
            if (url == null) {
                url = image.getBestFitUrl(width, height);
            }
        }
        return url;
    }

    public boolean isLiked() {
        return isLiked;
    }

    /**
     * The service-wide supportsLike flag overrides the item's own flag; service must not be null.
     */
    public boolean canLike(ConfigService service) {
        if (!service.supportsLike) {
            return false;
        }
        return canLike;
    }

    /**
     * Prefers flipboardSocialId over id; socialServiceName compares against this result to choose
     * the service.
     */
    public String getSocialId() {
        if (flipboardSocialId != null) {
            return flipboardSocialId;
        }
        return id;
    }

    /**
     * Requires everything canLike requires, plus service support for unlike and the item's own
     * canUnlike flag.
     */
    public boolean canUnlike(ConfigService service) {
        if (!canLike(service) || !service.supportsUnlike) {
            return false;
        }
        return canUnlike;
    }

    /**
     * The service must allow sharing and define at least one share button title key; only then
     * does the item's own flag decide.
     */
    public boolean canShare(ConfigService service) {
        if (!service.canShare || (service.primaryShareButtonTitleKey == null && service.secondaryShareButtonTitleKey == null)) {
            return false;
        }
        return canShare;
    }

    /**
     * Walks up parentGroup links until one has additionalUsage; returns null at the top of the
     * chain.
     */
    public FLObject getAdditionalUsage() {
        if (this.additionalUsage != null) {
            return this.additionalUsage;
        }

        if (parentGroup != null) {
            return parentGroup.getAdditionalUsage();
        }
        return null;
    }

    /**
     * Builds one usage map per non-null referring item. Each map pairs the referrer's user ID and
     * service with this item's own user ID and service, keyed by the UsageEvent.SourceData names;
     * null values are left out. Returns null, not an empty list, when there are no referring
     * items.
     */
    public List<FLObject> getSource() {
        List<FLObject> source = null;
        if (referredByItems != null && referredByItems.size() > 0) {
            source = new ArrayList<FLObject>();
            for (FeedItem referrer : referredByItems) {
                if (referrer != null) {
                    FLObject sourceIDMap = new FLObject();
                    if (referrer.userid != null)
                        sourceIDMap.set(UsageEvent.SourceData.id.name(), referrer.userid);
                    if (referrer.service != null)
                        sourceIDMap.set(UsageEvent.SourceData.service_id.name(), referrer.service);
                    if (userid != null)
                        sourceIDMap.set(UsageEvent.SourceData.original_id.name(), userid);
                    if (service != null)
                        sourceIDMap.set(UsageEvent.SourceData.original_service_id.name(), service);
                    source.add(sourceIDMap);
                }
            }
        }
        return source;
    }

    /**
     * Empty host and author names are skipped like nulls, but authorUsername is returned as is,
     * even if null or empty.
     */
    public String getAuthorDisplayName() {
        if (hostDisplayName != null && hostDisplayName.length() > 0) {
            return hostDisplayName;
        }
        if (authorDisplayName != null && authorDisplayName.length() > 0) {
            return authorDisplayName;
        }
        return authorUsername;
    }

    /**
     * Links with a null type are skipped; the first with type author wins.
     */
    public FeedSectionLink getAuthorSectionLink() {
        if (sectionLinks != null) {
            for (FeedSectionLink link : sectionLinks) {
                if (link.type != null && link.type.equals("author")) {
                    return link;
                }
            }
        }
        return null;
    }

    public FeedSectionLink getDetailSectionLink() {
        if (sectionLinks != null) {
            for (FeedSectionLink link : sectionLinks) {
                if (link.type != null && link.type.equals("link")) {
                    return link;
                }
            }
        }
        return null;
    }

    /**
     * Converts text from HTML once and caches the result in plainText; a null text returns the
     * cached value, which may be null.
     */
    public String getPlainText() {
        if (plainText == null && text != null) {
            plainText = String.valueOf(HttpUtil.htmlToText(text));
        }
        return plainText;
    }

    /**
     * Items of type magazine, sectionCover, status or notification, and items with a null type,
     * are their own primary item. Otherwise the first referring item, when present and non-null,
     * stands in. Example: an article with referredByItems [status post] has the status post as its
     * primary item. The social-state methods assert they run on this result.
     */
    public FeedItem getPrimaryItem() {
        if (type == null || type.equals("magazine") || type.equals("sectionCover") || type.equals("status") || type.equals("notification")) {
            return this;
        }
        if (referredByItems == null || referredByItems.size() <= 0 || referredByItems.get(0) == null) {
            return this;
        }
        return referredByItems.get(0);
    }

    public boolean hasReferredByItems() {
        return referredByItems != null && referredByItems.size() > 0;
    }

    /**
     * Follows original, or else originalFlip, recursively to the end of the chain; original wins
     * when both are set. An item with neither is its own original.
     */
    public FeedItem getOriginal() {
        FeedItem item = this;
        if (original != null) {
            item = original.getOriginal();
        } else if (originalFlip != null) {
            item = originalFlip.getOriginal();
        }
        return item;
    }

    /**
     * Shares the plainText cache with getPlainText, so whichever runs first fills it and the other
     * returns the cached value.
     */
    public String getStrippedText() {
        if (plainText != null) {
            return plainText;
        } else if (text != null) {
            String strippedText = HttpUtil.htmlToText(text);
            plainText = String.valueOf(strippedText);
            return strippedText;
        } else {
            return null;
        }
    }

    public String getStrippedExcerptText() {
        if (strippedExcerptText == null && excerptText != null) {
            strippedExcerptText = HttpUtil.htmlToText(excerptText);
        }
        return strippedExcerptText;
    }

    /**
     * A null title returns null and caches nothing, so the next call checks title again.
     */
    public String getStrippedTitle() {
        if (strippedTitle != null) {
            return strippedTitle;
        } else if (title != null) {
            strippedTitle = HttpUtil.htmlToText(title);
            return strippedTitle;
        }
        return null;
    }

    /**
     * Same fixed value for every FeedItem, whatever its type field holds.
     */
    @Override
    public int getItemType() {
        return 11;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIcon() {
        return getImageUrl();
    }

    /**
     * Falls back to the raw text, which may still contain HTML, when title is null.
     */
    @Override
    public String getName() {
        return title != null ? title : text;
    }

    @Override
    public String getTitleSuffix() {
        return null;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public boolean isFolder() {
        if (type != null) {
            return type.equals("folder");
        }
        return false;
    }

    public boolean isFavicon() {
        return false;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean hideImageURL() {
        return hideImageUrl;
    }

    public void setHideImageUrl(boolean hideImageUrl) {
        this.hideImageUrl = hideImageUrl;
    }

    @Override
    public boolean isInvisible() {
        return false;
    }

    /**
     * isInvisible is always false for feed items, so every call throws.
     */
    @Override
    public void setIsInvisible(boolean isInvisible) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Returns a new list holding the current items, or null rather than an empty list when there
     * are none; later changes to items do not show in it.
     */
    @Override
    public List<ContentDrawerListItem> getChildren() {
        List<ContentDrawerListItem> children = null;
        if (items != null && !items.isEmpty()) {
            children = new ArrayList<ContentDrawerListItem>(items.size());
            children.addAll(items);
        }
        return children;
    }

    /**
     * Priority: the item's coverImage, the section's tileImage, the item's tileImage, the
     * section's image, and finally getImage's fallback chain.
     */
    public Image getCoverImage() {
        return (coverImage != null) ? coverImage : (section != null && section.tileImage != null) ? section.tileImage : (tileImage != null) ? tileImage : ((section != null && section.image != null) ? section.image : getImage());
    }

    /**
     * Uses the chosen image's width when positive, else the item-level original_width;
     * getOriginalHeight does the same for height.
     */
    public int getOriginalWidth() {
        Image chosenImage = getImage();
        return ((chosenImage != null && chosenImage.original_width > 0) ? chosenImage.original_width : original_width);
    }

    public int getOriginalHeight() {
        Image chosenImage = getImage();
        return ((chosenImage != null && chosenImage.original_height > 0) ? chosenImage.original_height : original_height);
    }

    /**
     * First section link whose type is magazine, or null.
     */
    public FeedSectionLink getMagazineLink() {
        if (sectionLinks != null && sectionLinks.size() > 0)
            for (FeedSectionLink link : sectionLinks)
                if (link.type != null && link.type.equals("magazine")) {
                    return link;
                }
        return null;
    }

    public boolean isSectionCover() {
        if (type != null) {
            return type.equals("sectionCover");
        }
        return false;
    }

    public boolean isGroup() {
        if (type != null) {
            return type.equals("group");
        }
        return false;
    }

    public boolean isAlbum() {
        if (type != null) {
            return type.equals("album");
        }
        return false;
    }

    public boolean isPagebox() {
        if (type != null) {
            return type.equals("pagebox");
        }
        return false;
    }

    public boolean isImage() {
        if (type != null) {
            return type.equals("image");
        }
        return false;
    }

    public boolean isAppCover() {
        if (type != null) {
            return type.equals(TYPE_APP_COVER);
        }
        return false;
    }

    public boolean isPost() {
        if (type != null) {
            return type.equals("post");
        }
        return false;
    }

    public boolean isVideo() {
        if (type != null) {
            return type.equals("video");
        }
        return false;
    }

    public boolean isAudio() {
        if (type != null) {
            return type.equals("audio");
        }
        return false;
    }

    public boolean isStatus() {
        if (type != null) {
            return type.equals("status");
        }
        return false;
    }

    public boolean isActivityItem() {
        if (type != null) {
            return type.equals("activity");
        }
        return false;
    }

    public boolean isNativeAd() {
        if (type != null) {
            return type.equals(TYPE_NATIVE_AD);
        }
        return false;
    }

    /**
     * Case-insensitive match against two service names.
     */
    public boolean isFlipboardItem() {
        return service != null && (service.equalsIgnoreCase("flipboard") || service.equalsIgnoreCase("googlereader"));
    }

    /**
     * True when a referring item stands in as the primary item, compared by identity.
     */
    public boolean hasServiceItem() {
        return getPrimaryItem() != this;
    }

    /**
     * Hidden when the flag is set or there is no creation date.
     */
    public boolean hideTimelineDate() {
        return hideTimelineDate || dateCreated == 0;
    }

    /**
     * Changes only local state; likeUnlike does the server round trip. A like adds an activity
     * entry for the user's account on this item's social service and pins activityExpires to
     * Long.MAX_VALUE, so shouldFetchActivity never overwrites it. An unlike removes that entry and
     * lets a fetch happen once GET_ACTIVITY_MIN_INTERVAL has passed.
     */
    public void setLiked(final boolean liked) {
        // Java assert statements run only when assertions are enabled, so calls on a non-primary
        // item are not stopped otherwise.
        assert this == getPrimaryItem();
        // May be called off the main thread, so the update runs on the main thread.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                isLiked = liked;
                // A commentary created here starts with no expiry, so the new local state is not
                // replaced by a fetch before the branch below sets the final expiry.
                if (commentary == null) {
                    ensureCommentary();
                    activityExpires = Long.MAX_VALUE;
                }

                if (liked) {
                    Account account = FlipboardManager.instance.user.getAccount(socialServiceName());
                    commentary.setLiked(true, account);
                    activityExpires = Long.MAX_VALUE;
                } else {
                    commentary.setLiked(false, FlipboardManager.instance.user.getAccount(socialServiceName()));
                    activityExpires = System.currentTimeMillis() + GET_ACTIVITY_MIN_INTERVAL;
                }
                notifyCommentaryChanged();
            }
        });
    }

    /**
     * A null activity is ignored. The expiry moves only when the result has social counts, so a
     * result without counts is merged but the next fetch stays due at the old time.
     */
    @Override
    public void setActivity(final CommentaryResult.Item activity, final long expires) {
        assert this == getPrimaryItem();
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ensureCommentary();
                    commentary = commentary.withActivity(activity);
                    if (activity.anyActivity()) {
                        activityExpires = expires;
                    }
                    notifyCommentaryChanged();
                }
            });
        }
    }

    /**
     * A null result is ignored; otherwise it is merged on the main thread and observers are told.
     */
    @Override
    public void setCommentary(final CommentaryResult.Item commentaryResult) {
        assert this == getPrimaryItem();
        if (commentaryResult != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ensureCommentary();
                    commentary = commentary.withActivity(commentaryResult);
                    notifyCommentaryChanged();
                }
            });
        }
    }

    /**
     * The item types allowed are listed in SectionFragment.activityFetchTypes.
     */
    public boolean canFetchActivity() {
        return SectionFragment.activityFetchTypes.contains(type);
    }

    /**
     * Due once activityExpires is at or before now; the Long.MAX_VALUE set by a like means never.
     */
    public boolean shouldFetchActivity(long now) {
        assert this == getPrimaryItem();
        return activityExpires <= now;
    }

    /**
     * Records a share by the user's account for this item's social service, on the main thread.
     */
    public void setShared() {
        assert this == getPrimaryItem();
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ensureCommentary();
                Account account = FlipboardManager.instance.user.getAccount(socialServiceName());
                commentary.setShared(true, account);
                notifyCommentaryChanged();
            }
        });
    }

    @Override
    public void addObserver(HasCommentaryItem$CommentaryChangedObserver observer) {
        assert this == getPrimaryItem();
        super.addObserver(observer);
    }

    @Override
    public void removeObserver(HasCommentaryItem$CommentaryChangedObserver observer) {
        assert this == getPrimaryItem();
        super.removeObserver(observer);
    }


    /**
     * Must already run on the main thread, unlike the setters that post there themselves. When the
     * user has no account for this item's social service, the method returns null and notifies no
     * one, though commentary has been created.
     */
    public Commentary addCommentOnUIThread(String body) {
        assert this == getPrimaryItem();
        assert FlipboardManager.instance.isOnMainThread();

        ensureCommentary();
        Commentary comment = null;
        Account account = FlipboardManager.instance.user.getAccount(socialServiceName());
        if (account != null) {
            comment = commentary.addComment(body, account);
            notifyCommentaryChanged();
        }
        return comment;
    }

    /**
     * Does nothing when no commentary exists; unlike the other social methods, this one does not
     * assert that it runs on the primary item.
     */
    public void removeCommentOnUIThread(Commentary comment) {
        assert FlipboardManager.instance.isOnMainThread();
        if (commentary != null) {
            commentary.removeComment(comment);
            notifyCommentaryChanged();
        }
    }

    /**
     * Optimistic: the local like state changes first, and the observer flips it back if the server
     * fails. When the server asks for a relogin, the relogin observer, if still reachable, is told
     * which service to log in to again. The request asks for an implicit Facebook
     * share only when that setting is on, the item's service is flipboard, the user has a
     * Flipboard account and a linked Facebook account, and the section is a public magazine.
     */
    public void likeUnlike(final FlipboardActivity host, final boolean like, final Section section, final WeakReference<ServiceReloginObserver> observerReference) {
        assert this == getPrimaryItem();
        setLiked(like);
        ServiceReloginObserver observer = new FeedItemLikeRequestObserver(this, observerReference, section, like, host);
        User user = FlipboardManager.instance.user;
        Account implicityShareAccount = user.getAccount("facebook");
        Bundle bundle = null;
        if (Facebook.implicit_share_facebook
                && "flipboard".equals(service) // Only implicitly share Flipboard items
                && !user.hasNoFlipboardAccount()
                && implicityShareAccount != null
                && section.meta.magazineVisibility == Section$MagazineVisibility.publicMagazine) {
            bundle = new Bundle(1);
            bundle.putString("implicitShare", "facebook");
        }
        Flap flap = FlipboardManager.instance.getFlap();
        // Both success and failure reach the observer above, which keeps isLiked consistent with
        // the server's answer.
        new Flap$LikeUnlikeRequest(flap, user, section, this).submit(like, bundle, observer);
    }

    /**
     * Checks this item's commentary, then recurses into cross-posts from the last index down; any
     * one with activity makes the result true.
     */
    public boolean hasAnyActivity() {
        if (commentary != null && commentary.anyActivity()) {
            return true;
        }
        if (crossPosts != null) {
            for (int i = crossPosts.size() - 1; i >= 0; i--) {
                if (crossPosts.get(i).hasAnyActivity()) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getIdString() {
        return id == null ? null : String.valueOf(id);
    }

    /**
     * The target box, in density-independent units, is the screen size times the scale factors
     * divided by density. Example: a 1080x1920 screen at density 3 with factors 1 and 1 gives
     * 360x640, a ratio of 0.5625. An image at least that large qualifies if Image.canShowFullBleed
     * agrees and its aspectRatio() is within 0.5 of 0.5625. Items with nsfw above zero never
     * qualify.
     */
    public boolean canShowFullBleedImage(float densityScaleFactorX, float densityScaleFactorY) {
        Image image = getImage();
        if (image != null && nsfw <= 0) {
            float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
            int screenWidth = AndroidUtil.getScreenWidthPixels();
            int screenHeight = AndroidUtil.getScreenHeightPixels();
            float imageWidth = screenWidth * densityScaleFactorX / density;
            float imageHeight = screenHeight * densityScaleFactorY / density;
            if (image.original_width < imageWidth || image.original_height < imageHeight) {
                return false;
            }
            if (image.canShowFullBleed() && Math.abs(image.aspectRatio() - imageWidth / imageHeight) < .5) {
                return true;
            }
        }
        return false;
    }

    /**
     * The article's partner ID wins over the item's own; null when neither is set.
     */
    public String getPartnerID() {
        if (this.article != null && this.article.partnerID != null) {
            return this.article.partnerID;
        } else if (this.partnerID != null) {
            return this.partnerID;
        }
        return null;
    }

    /**
     * Starts from sectionID, replaced by the remote ID of the first reason link if there is one.
     * For the cover-stories section it then prefers a non-empty remote ID from the author link,
     * taken from the primary item or from this item, as the check below decides.
     */
    public String getSectionIdToReportWhenFlagged() {
        String sectionIdToReport = this.sectionID;
        if (this.reason != null && this.reason.sectionLinks != null && this.reason.sectionLinks.size() > 0) {
            sectionIdToReport = this.reason.sectionLinks.get(0).remoteid;
        }
        if ("auth/flipboard/coverstories".equals(sectionIdToReport)) {
            FeedItem item = getPrimaryItem();
            // Fall back to this item's author when the primary item has no section links
            if (((item.sectionLinks == null || item.sectionLinks.size() == 0 ) && this.sectionLinks != null && this.sectionLinks.size() > 0)) {
                item = this;
            }
            FeedSectionLink section = item.getAuthorSectionLink();

            if (section != null && section.remoteid != null && section.remoteid.length() > 0) {
                sectionIdToReport = section.remoteid;
            }
        }
        return sectionIdToReport;
    }

    /**
     * True when the primary item is a flipboard-service item that points to a different original.
     * hasRetweetAttribution is the same test for every other service, so at most one of the two is
     * true.
     */
    public boolean hasDoubleChinAttribution() {
        FeedItem primaryItem = getPrimaryItem();
        FeedItem original = primaryItem.getOriginal();
        boolean isDoubleTap = primaryItem.service != null && primaryItem.service.equals("flipboard");
        return (original != primaryItem && isDoubleTap);
    }

    public boolean hasRetweetAttribution() {
        FeedItem primaryItem = getPrimaryItem();
        FeedItem original = primaryItem.getOriginal();
        boolean isDoubleTap = primaryItem.service != null && primaryItem.service.equals("flipboard");
        return (original != primaryItem && !isDoubleTap);
    }

    /**
     * Sections with a social ID on their section use that ID; every other item uses the same rule
     * as getItemActivityId.
     */
    public String getActivityId() {
        String id;
        if (isSection() && section != null && section.socialId != null) {
            id = section.socialId;
        } else {
            id = socialServiceName();
            if (id != null && id.equals("flipboard") && this.flipboardSocialId != null) {
                id = this.flipboardSocialId;
            } else {
                id = this.id;
            }
        }
        return id;
    }

    /**
     * In effect equals getSocialId: a non-null flipboardSocialId makes socialServiceName return
     * flipboard, so that ID is chosen; otherwise id is used.
     */
    public String getItemActivityId() {
        String id;
        id = socialServiceName();
        if (id != null && id.equals("flipboard") && this.flipboardSocialId != null) {
            id = this.flipboardSocialId;
        } else {
            id = this.id;
        }
        return id;
    }

    public boolean isSection() {
        return type.equals("section");
    }

    /**
     * Falls back to id when the server sent no next page key.
     */
    public String getPageKey() {
        return nextPageKey != null ? nextPageKey : id;
    }

    /**
     * A status, or any item that another item refers to, has social context.
     */
    public boolean hasSocialContext() {
        return type.equals("status") || (referredByItems != null && referredByItems.size() > 0);
    }

    /**
     * Needs both the googlereader service and a sectionID that is googlereader or starts with
     * auth/googlereader.
     */
    public boolean isGoogleReaderItem() {
        return (service != null && service.equals("googlereader")) && ((sectionID != null && sectionID.equals("googlereader")) || (sectionID != null && sectionID.startsWith("auth/googlereader")));
    }

    /**
     * Returns flipboard whenever flipboardSocialId is set, since getSocialId then returns it;
     * otherwise returns the item's own service. The like, comment and share paths use this to pick
     * the user's account.
     */
    public String socialServiceName() {
        if (this.getSocialId() != null && this.flipboardSocialId != null && this.getSocialId().equals(this.flipboardSocialId)) {
            return "flipboard";
        }
        return this.service;
    }

    /**
     * Null when the item names no content service; otherwise whatever FlipboardManager holds for
     * that name.
     */
    public ConfigService getContentConfigService() {
        if (this.contentService != null) {
            return FlipboardManager.instance.getConfigService(this.contentService);
        }
        return null;
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    public boolean canSaveImage() {
        boolean canSave = true;

        if (getImage() == null) {
            canSave = false;
        }

        URL url = null;
        try {
            url = new URL(sourceURL);
        } catch (MalformedURLException e) {
            Log.mainLog.warn("Unable to parse sourceURL as String %s", sourceURL);
        }
        String source = (url != null) ? url.getHost() : null;

        if ( source != null && FlipboardManager.instance.getSettings().PhotoSaveDomainBlacklist != null) {
            String trimmedSource = source.toLowerCase().replaceFirst("www.", "");

            for (String key : FlipboardManager.instance.getSettings().PhotoSaveDomainBlacklist) {
                String trimmedKey = key.replaceFirst("www.", "");

                if (trimmedSource.equals(trimmedKey)) {
                    canSave = false;
                    break;
                }
            }
        }

        return canSave;
    }

    /**
     * Equal only when both IDs are non-null and match; an item without an ID equals nothing, not
     * even itself.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof FeedItem) {
            FeedItem that = (FeedItem) object;
            if (this.id != null && that.id != null && that.id.equals(this.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked in order: a source magazine URL, type image, RSS text with a base URL, then video,
     * whose style names its VideoUtil video type; anything else is embedded_webview.
     */
    public String getDisplayStyle() {
        if (this.sourceMagazineURL != null) {
            return "magazine";
        } else if (this.isImage()) {
            return "image";
        } else if (this.rssText != null && this.rssBaseURL != null) {
            return "rss";
        } else if ("video".equals(this.type)) {
            return "video_" + VideoUtil.getVideoTypeName(VideoUtil.getVideoType(this));
        } else {
            return "embedded_webview";
        }
    }

    /**
     * True only when the reason carries at least one section link.
     */
    public boolean hasReason() {
        if (reason != null) {
            if (reason.sectionLinks != null && !reason.sectionLinks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

}
