/*
 * Static helpers used across the app's screens: filtering and ranking feed items, reading display
 * and storage metrics, walking and describing view trees, picking icon resources from a service
 * config, building intents, choosing between location fixes, handling shared images and their EXIF
 * data, and broadcasting login tokens to companion packages. No instances are created, and shared
 * state lives in static fields. displayMetrics is read by the screen-size helpers and must be set
 * before they run. recentImageCacheSize caps the recent-image cache, and defaultUserAgent caches
 * the user agent. The image-sharing paths end in saveShareImage, which writes one fixed cache
 * file, and the view helpers recurse through child or parent chains.
 */
package flipboard.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLViewIntf;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.model.RecentImage;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlCrashListener;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.hockeyapp.android.ExceptionHandler;
import flipboard.service.Flap$ImageRequest;
import flipboard.service.Flap$TypedResultObserver;

/**
 * Common utility functions.
 */
public class AndroidUtil {
    /**
     * Read without null checks by getScreenHeightDp, getPartialScreenHeight/Width,
     * getScreenHeight/WidthPixels, getContentHeight and isViewOnScreen, so it must be assigned
     * before any of them is called or they throw NullPointerException.
     */
    public static DisplayMetrics displayMetrics;
    /**
     * Upper bound on entries in the recent-image map. fetchRecentImages resets it on each call,
     * and the map's removeEldestEntry reads it on every insert, so the newest value applies even
     * though the map is built once.
     */
    public static int recentImageCacheSize;

    /**
     * A pattern for matching URLs.
     */
    public static final Pattern urlPattern = Pattern.compile("(((http[s]?|market)://?|www[.])[^\\s()<>]+(?:\\([\\w\\d]+\\)|([^[:punct:]\\s]|/)))", Pattern.CASE_INSENSITIVE);

    /**
     * Packages that broadcastUserSyncWithLogout targets one at a time with the same intent; adding
     * a name here makes that package receive the login tokens too, provided it holds the broadcast
     * permission.
     */
    private static final String[] syncPackageNames = { "sstream.app", "com.sec.android.magazinewidget", "com.samsung.android.internal.headlines", "com.samsung.android.app.headlines", "com.samsung.android.internal.providers.news", "flipboard.boxer.debug", "flipboard.boxer.internal", "flipboard.boxer.app" };

    /**
     * Filled lazily by getUserAgent. It stays null when every lookup fails, so each later call
     * repeats the lookups and reports the metric again.
     */
    public static String defaultUserAgent;

    /**
     * Returns a new list and leaves the input untouched. An item is dropped only when the user has
     * a section with the item's remoteid and that section is hidden; items with no matching
     * section are kept.
     */
    public static List<FeedItem> removeHiddenItems(List<FeedItem> items) {
        List<FeedItem> output = new ArrayList<FeedItem>();
        for (FeedItem item : items) {
            Section s = FlipboardManager.instance.user.getSectionByRemoteId(item.remoteid);
            if (s == null || !s.isHidden()) {
                output.add(item);
            }
        }
        return output;
    }

    /**
     * Only value2 loses its spaces and is lowercased, while value1 is kept as is. Only the space
     * character is removed, not tabs. Example: ("default_", "My Stuff") gives "default_mystuff".
     */
    public static String concatLowercaseNoSpaces(String value1, String value2) {
        String noSpacesValue = value2.replace(" ", "");
        return new StringBuffer().append(value1).append(noSpacesValue.toLowerCase()).toString();
    }

    /**
     * For "external" it returns the app's external cache folder, or null when external storage is
     * missing or unreadable; it does not fall back to internal storage then, because the second
     * check needs the name "internal". "internal" yields a private app directory, created if
     * needed; any other name returns null.
     */
    public static File getCacheDirectory(Context context, String name) {
        File dir = null;
        if (name.equals("external")) {
            dir = context.getExternalFilesDir("cache");
            if (dir != null) {
                if (!dir.canRead()) {
                    dir = null;
                }
            }
        }
        if (dir == null && name.equals("internal")) {
            dir = context.getDir("cache", 0);
        }
        return dir;
    }

    /**
     * Returns 0 for a null or missing file and when StatFs fails; failures are saved through the
     * crash reporter rather than thrown.
     */
    public static long getFreeSpace(File file) {
        long free = 0;
        if (file != null) {
            try {
                if (file.exists()) {
                    String path = file.getAbsolutePath();
                    StatFs fs = new StatFs(path);
                    // Both factors are widened to long before multiplying: 1,000,000 free blocks
                    // of 4096 bytes is 4,096,000,000, past the int range.
                    free = (long) fs.getFreeBlocks() * (long) fs.getBlockSize();
                }
            } catch (Exception ex) {
                ExceptionHandler.saveException(ex, new FlCrashListener());
            }
        }
        return free;
    }

    /**
     * Climbs to the topmost View ancestor and describes the whole tree from there with
     * dumpViewInfo, non-recursively, so groups that are not visible are summarized rather than
     * expanded.
     */
    public static void logViewTree(View view) {
        while (view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // When the root still has a non-View parent, the tree is indented by two spaces under it;
        // a detached root with no parent starts at indent 0.
        if (view.getParent() != null) {
            StringBuilder sb = new StringBuilder();
            ViewParent parent = view.getParent();
            sb.append(parent.getClass().getName());
            if (parent.isLayoutRequested()) {
                sb.append(",layout=true");
            }
            Object[] logArgs = { sb };
            dumpViewInfo(view, false, 2);
        } else {
            dumpViewInfo(view, false, 0);
        }
    }

    /**
     * Converts the screen size from pixels to dp using the physical dpi on each axis rather than
     * the density bucket. Example: 1600 px wide at xdpi 320 is 800 dp; both axes must exceed 650
     * dp to pick "Trio", otherwise "Double team" is used.
     */
    public static SectionPageTemplate getPageTemplateForScreen() {
        DisplayMetrics metrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
        int wdp = (int) (metrics.widthPixels / metrics.xdpi * 160);
        int hdp = (int) (metrics.heightPixels / metrics.ydpi * 160);
        if (wdp > 650 && hdp > 650) {
            return FlipboardApplication.instance.findTemplateByName("Trio");
        } else {
            return FlipboardApplication.instance.findTemplateByName("Double team");
        }
    }

    /**
     * Scans at most the first ten items and returns the one with the highest score; null is
     * returned only for an empty list.
     */
    public static FeedItem findBestCoverItem(List<FeedItem> items, int pixelsRequested) {
        if (items.isEmpty()) {
            return null;
        }

        // bestIndex starts at 0, so when no later usable item scores above 0 the first item is
        // returned even if it fails the usability checks.
        int bestIndex = 0;
        int bestScore = 0;
        int numToCheck = Math.min(10, items.size());
        for (int i = 0; i < numToCheck; i++) {
            FeedItem item = items.get(i);
            boolean isUsable = !item.hideOnCover &&                   // don't use hidden items
                               item.nsfw <= 0 &&                      // don't use nsfw items
                               item.canShowOnCover() &&               // don't use items that can't appear on the cover
                               item.hasImage() &&                     // needs an image
                               !item.getImage().isGraphic();          // skip graphic images

            if (isUsable) {
                Image image = item.getImage();

                int score = 0;
                if (i == 0) {
                    // the first item keeps a score of 0 so it is the fallback when no other item scores higher
                } else {
                    // The score is the pixel count capped at pixelsRequested, scaled down by
                    // position: index i keeps (1 - i/10) of it. Example with 100,000 requested: a
                    // 500,000-pixel image at index 2 scores 80,000 and beats a 100,000-pixel one
                    // at index 5, which scores 50,000. Ties keep the earlier item because the test
                    // is strictly greater.
                    score = (int) (Math.min(pixelsRequested, image.getNumPixels()) * (1 - i / 10f));
                }
                if (score > bestScore) {
                    bestIndex = i;
                    bestScore = score;
                }
            }
        }
        return items.get(bestIndex);
    }

    /**
     * Creates a dialog that cannot be dismissed by touching outside or by back, titled with
     * message. It is returned so the caller can dismiss it when the work ends.
     */
    public static FLProgressDialogFragment showProgressDialog(FlipboardActivity activity, String message) {
        FLProgressDialogFragment dialog = new FLProgressDialogFragment();
        dialog.canceledOnTouchOutside = false;
        dialog.setCancelable(false);
        dialog.title = message;
        dialog.showIfActive(activity, message);
        return dialog;
    }

    /**
     * Builds a one-line description of a view. The line holds the indent, toString, the resource
     * entry name or hex id, left,top, width x height with the measured size in parentheses. It
     * then adds flags for visibility, alpha, pending layout, focus, opacity, click listeners,
     * child count and, for TextViews, text size and text cut to 64 characters.
     */
    private static void dumpViewInfo(View view, boolean recursive, int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append(" ");
        }
        sb.append(view.toString());
        sb.append(" ");
        int id = view.getId();
        if (id != View.NO_ID) {
            String name = null;
            Resources r = view.getResources();
            if (r != null) {
                try {
                    // Ids generated at runtime have no resource entry; the lookup then throws, and
                    // the hex form is used instead.
                    name = r.getResourceEntryName(id);
                } catch (Resources.NotFoundException ignore) {
                }
            }
            sb.append(name == null ? Format.format("id(0x%x)", id) : name);
            sb.append(",");
        }
        sb.append(view.getLeft());
        sb.append(",");
        sb.append(view.getTop());
        sb.append(",");
        sb.append(view.getWidth());
        sb.append("x");
        sb.append(view.getHeight());
        sb.append("(").append(view.getMeasuredWidth()).append('x').append(view.getMeasuredHeight()).append(")");
        if (view.getVisibility() != View.VISIBLE) {
            sb.append(",visibile=false");
        } else if (!view.isShown()) {
            sb.append(",shown=false");
        }
        if (view.getAlpha() != 1.0f) {
            sb.append(",alpha=").append(view.getAlpha());
        }
        if (view.isLayoutRequested()) {
            sb.append(",layout=true");
        }
        if (view.isFocusable()) {
            sb.append(",focusable");
        }
        if (view.isFocused()) {
            sb.append(",focused");
        }
        if (view.isOpaque()) {
            sb.append(",opaque");
        }
        // hasOnClickListeners exists from API 15, so older versions skip that flag.
        if (Build.VERSION.SDK_INT >= 15 && view.hasOnClickListeners()) {
            sb.append(",onclick");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() > 0) {
                sb.append(",nchildren=").append(group.getChildCount());
            }
        }
        if (view instanceof TextView) {
            sb.append(",size=").append(((TextView) view).getTextSize());
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 64) {
                text = JavaUtil.truncateWithEllipsis(text.toString(), 64);
            }
            if (text == null) {
                sb.append(",text=").append("null");
            } else {
                sb.append(",text='").append(text).append("'");
            }
        }
        Object[] logArgs = { sb };
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited when recursive is set, or when the group looks visible: a
            // FlippingContainer uses its own visible field, and other groups need VISIBLE and
            // alpha above 0. Otherwise only the child count is noted, so a FlippingContainer that
            // is not visible is not expanded.
            if (recursive ||
                 (view instanceof FlippingContainer ?
                    ((FlippingContainer) view).visible :
                    (view.getVisibility() == View.VISIBLE && view.getAlpha() > 0.0f))) {
                int n = group.getChildCount();
                for (int i = 0; i < n; i++) {
                    dumpViewInfo(group.getChildAt(i), recursive, indent + 2);
                }
            } else {
                if (group.getChildCount() > 0) {
                    Object[] childLogArgs = { indent + 2, "", group.getChildCount() };
                }
            }
        }
    }

    /**
     * Gets the height of the screen in dp (density-independent pixels)
     *
     * @return float DP height of the screen.
     */
    public static float getScreenHeightDp() {
        // Example: 1920 px at density 3.0 gives 640 dp.
        return AndroidUtil.displayMetrics.heightPixels / AndroidUtil.displayMetrics.density;
    }

    /**
     * Gets the height 85% of the screen height in px
     *
     * @return int height
     */
    public static int getPartialScreenHeight() {
        // The result is truncated: 1000 px gives 850.
        return (int) (AndroidUtil.displayMetrics.heightPixels * 0.85f);
    }

    /**
     * Gets the width 85% of the screen width in px
     *
     * @return int 85% of width
     */
    public static int getPartialScreenWidth() {
        return (int) (AndroidUtil.displayMetrics.widthPixels * 0.85f);
    }

    /**
     * Gets the height of the screen in pixels
     *
     * @return int height of the screen in pixels
     */
    public static int getScreenHeightPixels() {
        return AndroidUtil.displayMetrics.heightPixels;
    }

    /**
     * Gets the width of the screen in pixels
     *
     * @return int width of the screen in pixels
     */
    public static int getScreenWidthPixels() {
        return AndroidUtil.displayMetrics.widthPixels;
    }

    /**
     * Screen height minus the status bar height from getStatusBarHeight; it depends on
     * displayMetrics being set.
     */
    public static int getContentHeight(Activity activity) {
        return displayMetrics.heightPixels - getStatusBarHeight(activity);
    }

    /**
     * Only the top-left corner is tested. A view starting at x = -10 counts as off screen even if
     * most of it is visible, and one starting just inside the right edge counts as on screen.
     */
    public static boolean isViewOnScreen(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        boolean xInScreen = x >= 0 && x < displayMetrics.widthPixels;
        boolean yInScreen = y >= 0 && y < displayMetrics.heightPixels;
        return xInScreen && yInScreen;
    }

    /**
     * Compute a hash code for the given Rect.
     *
     * @param rect Rect to hash
     * @return hash code for the given rect
     */
    public static int hashRect(Rect rect) {
        // Each edge is multiplied by its own constant before the XOR, so moving a value from one
        // edge to another usually changes the hash. Example: Rect(0,0,1,0) hashes to 1771.
        // Products may overflow and wrap, which still gives a usable hash; equal rects always hash
        // alike, but distinct ones can collide.
        return (rect.left * 1231) ^ (rect.top * 123191) ^ (rect.right * 1771) ^ (rect.bottom * 7771213);
    }

    /**
     * A null likeIconStyle falls back to "thumbsUp". A style outside the four known names returns
     * 0, which is not a valid drawable id, so callers must check before using it.
     */
    public static int getLikeIconResource(ConfigService service) {
        String icon = service.likeIconStyle != null ? service.likeIconStyle : "thumbsUp";
        return icon.equals("heart") ? R.drawable.attribution_like_heart :
               icon.equals("thumbsUp") ? R.drawable.attribution_like_thumbs_up :
               icon.equals("plusOne") ? R.drawable.attribution_like_plus_one :
               icon.equals("star") ? R.drawable.attribution_like_star : 0;
    }

    /**
     * A null shareIconStyle means "retweet"; any other unknown style returns 0.
     */
    public static int getShareIconResource(ConfigService service) {
        String icon = service.shareIconStyle != null ? service.shareIconStyle : "retweet";
        return icon.equals("reblog") ? R.drawable.attribution_share_reblog :
               icon.equals("retweet") ? R.drawable.attribution_share_retweet : 0;
    }

    /** The comment icon of the item action bars; the same for every service. */
    public static int getCommentIconResource(ConfigService service) {
        return R.drawable.social_action_bar_comment;
    }

    public static int getFlipIconResource() {
        return R.drawable.social_action_bar_flip;
    }

    /** The items of a list, with each group's items in the group's place. */
    public static List<FeedItem> flattenItems(List<FeedItem> items) {
        List<FeedItem> flat = new ArrayList<FeedItem>(items.size());
        for (FeedItem item : items) {
            // Recursion flattens groups nested at any depth. A group entry itself never appears in
            // the output, and an empty group contributes nothing.
            if (item.items != null) {
                flat.addAll(flattenItems(item.items));
            } else {
                flat.add(item);
            }
        }
        return flat;
    }

    /** A page is off screen when its container is not shown, or it is more than one page from the current one. */
    public static boolean isOffscreen(boolean active, int offset) {
        return !active || Math.abs(offset) > 1;
    }

    /**
     * Only the service id "twitter" gets its own icon. Every other id, and a null id, gets the
     * generic one, because the literal is the receiver of equals.
     */
    public static int getServiceIconResource(ConfigService service) {
        return "twitter".equals(service.id) ? R.drawable.attribution_service_twitter : R.drawable.attribution_service;
    }

    /**
     * Dark backgrounds get a white default tint and light ones the default icon color; the active
     * color is always icon_active. updateTint runs after all color fields are set, and setChecked
     * then applies the selection state.
     */
    public static void styleCameleonImageView(FLCameleonImageView view, boolean dark, boolean selected) {
        int colorId = dark ? R.color.text_white : R.color.icon_default_light;
        view.defaultColor = view.getResources().getColor(colorId);
        view.hasDefaultColor = true;
        view.activeColor = view.getResources().getColor(R.color.icon_active);
        view.hasInactiveColor = false;
        view.hasPressedColor = false;
        view.updateTint();

        view.setChecked(selected);
    }

    /**
     * Calls observer with the whole shared cache, not just the requested ids. This happens right
     * away when every id has a fresh entry, or after one network request when any id is missing or
     * out of date.
     */
    public static void fetchRecentImages(List<String> sectionIDs, final Flap$TypedResultObserver<LinkedHashMap<String, RecentImage>> observer) {
        // The cap is at least 100, or the user's section count plus 6 when that is larger: 120
        // sections give 126.
        AndroidUtil.recentImageCacheSize = Math.max(100, FlipboardManager.instance.user.sections.size() + 6);
        if (FlipboardApplication.instance.recentImages == null) {
            // The map is created once per app and kept in insertion order. Once it exceeds the
            // cap, the earliest inserted entry is evicted; putting an existing key again does not
            // move it.
            FlipboardApplication.instance.recentImages = new LinkedHashMap<String, RecentImage>(AndroidUtil.recentImageCacheSize + 1) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, RecentImage> eldest) {
                    return size() > recentImageCacheSize;
                }
            };
        }
        final LinkedHashMap<String, RecentImage> cache = FlipboardApplication.instance.recentImages;
        boolean hasEveryImage = true;
        for (String key : sectionIDs) {
            RecentImage val = cache.get(key);
            // A single missing or stale id triggers a fetch for the whole list, including ids that
            // were already fresh.
            if (val == null || val.outOfDate()) {
                hasEveryImage = false;
            }
        }
        if (hasEveryImage) {
            observer.notifySuccess(cache);
        } else {
            Flap$ImageRequest request = new Flap$ImageRequest(FlipboardManager.instance, FlipboardManager.instance.user);
            Flap$TypedResultObserver<Map<String, Image>> imageObserver = new Flap$TypedResultObserver<Map<String, Image>>() {
                @Override
                public void notifySuccess(Map<String, Image> r) {
                    // A null result still reports success with the unchanged cache. Returned
                    // entries overwrite any earlier entry for the same section id.
                    if (r != null) {
                        for (Map.Entry<String, Image> entry : r.entrySet()) {
                            Image image = entry.getValue();
                            cache.put(entry.getKey(), new RecentImage(image.largeURL, image.mediumURL, image.smallURL));
                        }
                    }
                    observer.notifySuccess(cache);
                }
                @Override
                public void notifyFailure(String message) {
                    // On failure the cache is left as it was and only the message is passed on.
                    observer.notifyFailure(message);
                }
            };
            request.fetch(sectionIDs, imageObserver);
        }
    }

    public static int getLikeIconResourceAlt(ConfigService service) {
        return getLikeIconResourceDark(service);
    }

    /**
     * Unlike getLikeIconResource, an unknown style does not return 0 but falls through to the star
     * badge.
     */
    public static int getLikeIconResourceDark(ConfigService service) {
        String icon = service.likeIconStyle != null ? service.likeIconStyle : "thumbsUp";
        return icon.equals("heart") ? R.drawable.badge_like_heart :
               icon.equals("thumbsUp") ? R.drawable.badge_like_thumbs_up :
               icon.equals("plusOne") ? R.drawable.badge_like_plus_one :
               R.drawable.badge_like_star;
    }

    public static int getServiceBadgeResource(ConfigService service) {
        return "twitter".equals(service.id)
            ? R.drawable.badge_service_twitter
            : R.drawable.badge_service;
    }

    /**
     * Any style other than "reblog", including unknown ones, gets the retweet badge; null also
     * defaults to "retweet".
     */
    public static int getShareBadgeResource(ConfigService service) {
        String icon = service.shareIconStyle != null ? service.shareIconStyle : "retweet";
        return "reblog".equals(icon) ?
               R.drawable.badge_share_reblog :
               R.drawable.badge_share_retweet;
    }

    public static int getDefaultBadgeResource() {
        return R.drawable.badge_default;
    }

    /**
     * Adds up left/top of the view and of every View ancestor, subtracting each ancestor's scroll,
     * to get a position relative to the top of the hierarchy without calling getLocationOnScreen.
     */
    public static int[] getAbsoluteLocation(View view) {
        int[] location = new int[2];
        location[0] = view.getLeft();
        location[1] = view.getTop();

        ArrayList<Integer> parentTops = new ArrayList<Integer>();
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View parentView = (View) parent;

            // Tops are recorded from the nearest ancestor outward, so the last entry belongs to
            // the outermost View ancestor.
            parentTops.add(parentView.getTop());
            location[0] += parentView.getLeft() - parentView.getScrollX();
            location[1] += parentView.getTop() - parentView.getScrollY();

            parent = parentView.getParent();
        }

        // Example: with four View ancestors, the top at index 1 (the second-nearest ancestor) is
        // removed again. With two or fewer ancestors, nothing is subtracted.
        if (parentTops.size() > 2) {
            // Leave out the top offset of the third-outermost ancestor
            location[1] -= parentTops.get(parentTops.size() - 3);
        }

        return location;
    }

    /**
     * Walks the tree telling every FLViewIntf whether it is visible. Views outside any flipping
     * container get offset 0. Inside a FlipTransitionViews, each page subtree gets its distance
     * from the current page through applyFlippingStateAtIndex, and the container's other children
     * are not visited.
     */
    public static void applyFlippingState(View view, boolean isVisible) {
        if (view instanceof FLViewIntf) {
            ((FLViewIntf) view).onStateChanged(isVisible, 0);
        }

        if (view instanceof FlipTransitionViews) {
            // Pass each flippable view its offset relative to the current one
            FlipTransitionViews flippingContainer = (FlipTransitionViews) view;
            int currentViewIndex = flippingContainer.getCurrentViewIndex();
            // Example: current index 2 with five pages gives offsets -2, -1, 0, 1, 2, so only the
            // neighbours at -1 and 1 pass isOffscreen's one-step limit.
            int startIndex = -currentViewIndex;

            List<FlippingContainer> flippableViews = flippingContainer.getFlippableViews();
            int viewCount = flippableViews.size();
            for (int i = 0; i < viewCount; i++) {
                View child = flippableViews.get(i);

                applyFlippingStateAtIndex(child, isVisible, startIndex + i);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyFlippingState(group.getChildAt(i), isVisible);
            }
        }
    }

    /**
     * Unlike applyFlippingState, nested flipping containers get no new offsets here: the same
     * relativeOffset is passed to every descendant.
     */
    public static void applyFlippingStateAtIndex(View view, boolean isVisible, int relativeOffset) {
        if (view instanceof FLViewIntf) {
            ((FLViewIntf) view).onStateChanged(isVisible, relativeOffset);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyFlippingStateAtIndex(group.getChildAt(i), isVisible, relativeOffset);
            }
        }
    }

    /**
     * Bounds depend on tvMode and on API level 16 or higher. Outside TV mode, -3 to 5 pass on API
     * 16+ and -1 to 3 on older versions. In TV mode the range is -1 to 3, or -1 to 1 before API
     * 16. Example: with updateNeeded, 6 is invalid; without updateNeeded, anything but 0 is
     * invalid.
     */
    public static boolean isValidOrientation(boolean updateNeeded, int newScreenOrientation) {
        boolean valid = true;
        int minScreenOrientation;
        int maxScreenOrientation;
        boolean hasGravitySensor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (FlipboardApplication.instance.tvMode) {
            minScreenOrientation = -1;
            maxScreenOrientation = hasGravitySensor ? 3 : 1;
        } else {
            minScreenOrientation = hasGravitySensor ? -3 : -1;
            maxScreenOrientation = hasGravitySensor ? 5 : 3;
        }

        // An orientation of 0 is always accepted
        if (updateNeeded) {
            if (newScreenOrientation != 0
                    && (newScreenOrientation < minScreenOrientation || newScreenOrientation > maxScreenOrientation)) {
                valid = false;
            }
        } else if (newScreenOrientation != 0) {
            valid = false;
        }
        return valid;
    }

    /**
     * A null ANDROID_ID, or one equal to the rejected constant, is replaced with a random UUID
     * that is not stored. Every call in that case returns a different id, so callers needing a
     * stable id must keep the first result.
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.equals("9774d56d682e549c")) {
            // Fall back to a random UUID when there is no usable ANDROID_ID
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    /**
     * Compares event coordinates with the view's left/top/right/bottom, which are in its parent's
     * coordinate space, so the event coordinates must be in that space. Points on the edges count
     * as inside.
     */
    public static boolean isEventInView(MotionEvent event, View view) {
        return event.getX() >= view.getLeft() && event.getX() <= view.getRight() && event.getY() >= view.getTop() && event.getY() <= view.getBottom();
    }

    public static void logRequest(Request request) {
        Object[] args0 = { request.method(), request.url() };
        for (String header : request.headers().names()) {
            Object[] args = { header, request.header(header) };
        }
    }

    public static void logResponse(Response response) {
        Object[] args0 = { response.protocol().toString(), response.code(), response.message() };
        for (String header : response.headers().names()) {
            Object[] args = { header, response.header(header) };
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest integer. Example: 3 dp at
     * density 1.5 is 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(float dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Example: 5 px at density 1.5 is 3.33 + 0.5, truncated to 3 dp.
     */
    public static int pxToDp(int px, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Null, or any config not listed here, counts as 4 bytes per pixel.
     */
    public static int getBytesPerPixel(Bitmap.Config config) {
        if (config != null) {
            switch (config) {
                case ALPHA_8:
                    return 1;
                case ARGB_4444:
                case RGB_565:
                    return 2;
                case ARGB_8888:
                    return 4;
            }
        }
        return 4; // Default is ARGB 8888
    }

    /**
     * Returns null when no app qualifies, or an explicit VIEW intent for a single app. With more
     * apps it returns a chooser titled open_with, whose main target is the first app and whose
     * other apps go in EXTRA_INITIAL_INTENTS.
     */
    public static Intent createViewIntentChooser(Context context, String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(link));
        // GET_RESOLVED_FILTER is needed so each ResolveInfo carries the filter inspected below.
        // MATCH_DEFAULT_ONLY limits results to activities that accept the DEFAULT category.
        List<ResolveInfo> potentialApps = context.getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        for (ResolveInfo potentialApp : potentialApps) {
            // prefer filters that match more than one data path
            if (potentialApp.filter != null && potentialApp.filter.countDataPaths() > 1) {
                apps.add(potentialApp);
            }
        }
        switch (apps.size()) {
            case 0:
                return null;
            case 1:
                browserIntent.setComponent(new ComponentName(apps.get(0).activityInfo.packageName, apps.get(0).activityInfo.name));
                return browserIntent;
            default:
                browserIntent.setComponent(new ComponentName(apps.get(0).activityInfo.packageName, apps.get(0).activityInfo.name));
                // The first app is already the chooser's target, so the array holds the rest:
                // three apps give two initial intents, at indexes 0 and 1.
                Intent[] intentsArray = new Intent[apps.size() - 1];
                for (int i = 1; i < apps.size(); ++i) {
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setData(Uri.parse(link));
                    appIntent.setComponent(new ComponentName(apps.get(i).activityInfo.packageName, apps.get(i).activityInfo.name));
                    intentsArray[i - 1] = appIntent;
                }
                Intent chooserIntent = Intent.createChooser(browserIntent, context.getString(R.string.open_with));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentsArray);
                return chooserIntent;
        }
    }

    /**
     * Checks only default-category activities, matching what startActivity uses for an implicit
     * intent.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * The URL goes in detail_open_url. sid is added only for a non-null section id, so the
     * receiving screen must handle its absence.
     */
    public static void openDetailActivity(Context context, String targetURL, String sectionIdentifier) {
        Intent detailActivityIntent = new Intent(context, DetailActivityStayOnRotation.class);
        detailActivityIntent.putExtra("detail_open_url", targetURL);
        if (sectionIdentifier != null) {
            detailActivityIntent.putExtra("sid", sectionIdentifier);
        }
        context.startActivity(detailActivityIntent);
    }

    /**
     * Also sets use_wide_viewport to false; the result comes back to the activity's
     * onActivityResult with request code 101.
     */
    public static void openDetailActivityForResult(Activity activity, String targetURL) {
        Intent detailActivityIntent = new Intent(activity, DetailActivityStayOnRotation.class);
        detailActivityIntent.putExtra("detail_open_url", targetURL);
        detailActivityIntent.putExtra("use_wide_viewport", false);
        activity.startActivityForResult(detailActivityIntent, 101);
    }

    /**
     * Uses the flipmag_load_article extra instead of detail_open_url, so the detail screen
     * receives a different key for this case.
     */
    public static void openFlipmagArticle(Context context, String targetURL) {
        Intent detailActivityIntent = new Intent(context, DetailActivityStayOnRotation.class);
        detailActivityIntent.putExtra("flipmag_load_article", targetURL);
        context.startActivity(detailActivityIntent);
    }
    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param newLocation The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     * @return the better of the two locations
     */
    public static Location getBetterLocation(Location newLocation, Location currentBestLocation) {
        // newLocation is returned when there is no current fix, including when both are null.
        Location betterLocation = newLocation;
        if (currentBestLocation != null) {
            if (newLocation == null) {
                // Any location is better than no location
                betterLocation = currentBestLocation;
            } else {
                // Check whether the new location fix is newer or older
                long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
                // 120000 ms is two minutes.
                boolean isSignificantlyNewer = timeDelta > 120000L;
                boolean isSignificantlyOlder = timeDelta < -120000L;
                boolean isNewer = timeDelta > 0;

                // More than two minutes newer keeps the new location, more than two minutes older keeps the current one
                if (isSignificantlyOlder) {
                    betterLocation = currentBestLocation;
                } else if (!isSignificantlyNewer) {
                    // Check whether the new location fix is more or less accurate
                    int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                    // Check if the old and new location are from the same provider
                    String newProvider = newLocation.getProvider();
                    String currentProvider = currentBestLocation.getProvider();
                    boolean isFromSameProvider;
                    // Two null providers count as the same provider.
                    if (newProvider == null) {
                        isFromSameProvider = currentProvider == null;
                    } else {
                        isFromSameProvider = newProvider.equals(currentProvider);
                    }

                    // Determine location quality using a combination of timeliness and accuracy
                    boolean isNewLocationBetter = isMoreAccurate
                            || (isNewer && !isLessAccurate)
                            || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
                    // Example: a new fix 60 s newer with accuracy 50 m against 30 m gives a delta
                    // of 20. It is less accurate but not by more than 200, so it wins only when
                    // both come from the same provider; otherwise the current fix is kept.
                    if (!isNewLocationBetter) {
                        betterLocation = currentBestLocation;
                    }
                }
            }
        }
        return betterLocation;
    }

    /**
     * Same as animateToRectWithCallback with no callback.
     */
    public static void animateToRect(View view, Rect rect, int duration, Rect trueFrame) {
        animateToRectWithCallback(view, rect, duration, trueFrame, null);
    }

    /**
     * @param view view to animate
     * @param rect target frame
     * @param duration duration to smoothly move frame
     * @param trueFrame frame handed to the move animation
     * @param callback optional callback, may be null
     */
    public static void animateToRectWithCallback(View view, final Rect rect, int duration, Rect trueFrame, final Runnable callback) {
        // Only left and top are compared, so a target that differs just in size is applied at once
        // by layout, with no animation.
        if(view.getLeft() == rect.left && view.getTop() == rect.top) {
            // view is already in the final position
            view.layout(rect.left, rect.top, rect.right, rect.bottom);
            if (callback != null) {
                FlipboardManager.instance.runOnMainThread(callback);
            }
            return;
        }

        // Otherwise the move is left to FLAnimation.Move, which receives the target rect,
        // trueFrame and the callback.
        new FLAnimation.Move(view, duration, rect, trueFrame, callback);
    }

    /**
     * Determine if a descendant view is an offspring of an ancestor view.
     *
     * @param ancestor parent view
     * @param descendant child view that is maybe a descendant
     * @return true if descendant is ancestor or lies below it
     */
    public static boolean isAncestor(View ancestor, View descendant) {
        // Walks up from descendant until it reaches ancestor or a parent that is not a View, such
        // as the view root.
        while (descendant != ancestor) {
            ViewParent parent = descendant.getParent();
            if (parent instanceof View) {
                descendant = (View) parent;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Expects a mode already taken out with MeasureSpec.getMode. A full spec with a nonzero size
     * part matches no case and yields "unknown".
     */
    public static String getMeasureSpecModeName(int mode) {
        String modeName = "unknown";
        switch(mode) {
            case View.MeasureSpec.AT_MOST:
                modeName = "at_most";
                break;
            case View.MeasureSpec.EXACTLY:
                modeName = "exactly";
                break;
            case View.MeasureSpec.UNSPECIFIED:
                modeName = "unspecified";
                break;
        }
        return modeName;
    }

    /**
     * Uses the modification time stored for classes.dex in the installed APK as the build time,
     * formatted with the device's default time zone and offset. Any failure, such as a missing
     * entry, is logged and yields "unknown"; the zip is closed either way.
     */
    public static String getBuildDate(Context ctx) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            try {
                ZipEntry ze = zf.getEntry("classes.dex");
                long time = ze.getTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm, Z");
                return format.format(new Date(time));
            } finally {
                zf.close();
            }
        } catch (Exception e) {
            Log.mainLog.error(e);
        }
        return "unknown";
    }

    /**
     * Depth-first and pre-order: each child reaches callback before its own children. group itself
     * is not passed.
     */
    public static void forEachChildView(ViewGroup group, Callback<View> callback) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = group.getChildAt(i);
            callback.call(child);
            if (child instanceof ViewGroup) {
                forEachChildView((ViewGroup)child, callback);
            }
        }
    }

    /**
     * Same traversal as forEachChildView, but only children that are instances of type reach
     * callback. Groups that do not match are still searched below.
     */
    public static <T extends View> void forEachChildOfType(ViewGroup group, Class<T> type, Callback<T> callback) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                callback.call((T)child);
            }
            if (child instanceof ViewGroup) {
                forEachChildOfType((ViewGroup)child, type, callback);
            }
        }
    }

    /**
     * The search starts at the parent, so view itself is never returned even if it matches. It
     * returns null once the chain leaves the View hierarchy without a match.
     */
    public static <T extends View> T findAncestorOfType(View view, Class<T> type) {
        ViewParent parent = view.getParent();
        while (!type.isInstance(parent) && parent instanceof View) {
            view = (View) parent;
            parent = view.getParent();
        }
        if (type.isInstance(parent)) {
            return (T) parent;
        } else {
            return null;
        }
    }

    /**
     * Only the nearest matching ancestor is passed to callback, after which the loop stops.
     * Nothing happens when view is not a ViewGroup, and the search also stops at the first
     * ancestor that is not a ViewGroup.
     */
    public static <T extends View> void forEachAncestorOfType(View view, Class<T> type, Callback<T> callback) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            while (group.getParent() instanceof View) {
                View parent = (View) group.getParent();
                if (type.isInstance(parent)) {
                    callback.call((T)parent);
                    break;
                }
                if (parent instanceof ViewGroup) {
                    group = (ViewGroup) parent;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Returns the activity's resumed flag when the view's context is a FlipboardActivity, and true
     * for any other context.
     */
    public static boolean isInFlipboardActivity(View view) {
        Context context = view.getContext();
        if (context instanceof FlipboardActivity) {
            return ((FlipboardActivity) context).resumed;
        }
        return true;
    }

    /**
     * Resolves a Uri to a file path: first through the MediaStore DATA column, then the Uri's own
     * path, and finally by decoding the image and saving it as the shared cache JPEG. Returns null
     * for a null Uri, an empty query result, or when every step fails; exceptions are printed, not
     * thrown.
     */
    public static String getImagePathFromUri(Uri imageUri, Activity activity) {
        String path = null;
        if (imageUri != null) {
            try {
                // Rewrite gallery3d provider URIs to the com.google provider
                Uri tempImageUri = imageUri;
                if (imageUri.toString().startsWith("content://com.android.gallery3d.provider")) {
                    tempImageUri = Uri.parse(imageUri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                }
                String[] projection = {MediaStore.Images.Media.DATA};
                // managedQuery ties the cursor to the activity's lifecycle, which is why it is not
                // closed here.
                Cursor cursor = activity.managedQuery(tempImageUri, projection, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    // An empty query result returns null at once, without trying the stream
                    // fallback.
                    if (cursor.getCount() == 0) {
                        return null;
                    }
                    path = cursor.getString(column_index);
                } else {
                    // maybe the uri is already the path?
                    path = tempImageUri.getPath();
                }
                if (path == null) {
                    // no path for this uri, decode the image from its stream instead
                    InputStream is = null;
                    try {
                        is = activity.getContentResolver().openInputStream(tempImageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        if (bitmap != null) {
                            // The decoded bitmap is written to the fixed share_image.jpg in the
                            // cache directory and recycled there. An undecodable stream leaves
                            // path null.
                            return path = AndroidUtil.saveShareImage(activity, bitmap, null);
                        }
                    } catch (IOException ex) {
                        Log.mainLog.warn("Error sharing image to somewhere else, %s", ex);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignore) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Writes inBitmap to one fixed file, share_image.jpg in the cache directory, replacing any
     * earlier one, so a later call overwrites the path returned by an earlier one. The bitmap is
     * recycled afterwards, so the caller must not use it again.
     */
    private static String saveShareImage(Context context, Bitmap inBitmap, ExifInterface exifInfo) throws IOException {
        File cacheDir = context.getCacheDir();
        StringBuilder fname = new StringBuilder(cacheDir.getAbsolutePath());
        // A separator is added only when the cache path does not already end with one.
        if (fname.charAt(fname.length()-1) != '/') {
            fname.append("/");
        }
        fname.append("share_image.jpg");
        File outFile = new File(fname.toString());
        // Deleting and recreating starts from an empty file; the boolean results of both calls are
        // ignored.
        outFile.delete();
        outFile.createNewFile();
        // save
        ViewScreenshotCreator.saveJpeg(inBitmap, outFile);
        inBitmap.recycle();

        // copy over exif info
        if (exifInfo != null) {
            ExifInterface newExifInfo = new ExifInterface(outFile.getAbsolutePath());
            List<String> attributes = new ArrayList<String>();
            attributes.add(ExifInterface.TAG_F_NUMBER);
            attributes.add(ExifInterface.TAG_EXPOSURE_TIME);
            attributes.add(ExifInterface.TAG_ISO);
            attributes.add(ExifInterface.TAG_GPS_ALTITUDE);
            attributes.add(ExifInterface.TAG_GPS_ALTITUDE_REF);
            attributes.add(ExifInterface.TAG_DATETIME);
            attributes.add(ExifInterface.TAG_FLASH);
            attributes.add(ExifInterface.TAG_FOCAL_LENGTH);
            attributes.add(ExifInterface.TAG_GPS_DATESTAMP);
            attributes.add(ExifInterface.TAG_GPS_LATITUDE);
            attributes.add(ExifInterface.TAG_GPS_LATITUDE_REF);
            attributes.add(ExifInterface.TAG_GPS_LONGITUDE);
            attributes.add(ExifInterface.TAG_GPS_LONGITUDE_REF);
            attributes.add(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            attributes.add(ExifInterface.TAG_GPS_TIMESTAMP);

            attributes.add(ExifInterface.TAG_IMAGE_LENGTH);
            attributes.add(ExifInterface.TAG_IMAGE_WIDTH);
            attributes.add(ExifInterface.TAG_MAKE);
            attributes.add(ExifInterface.TAG_MODEL);
            attributes.add(ExifInterface.TAG_ORIENTATION);
            attributes.add(ExifInterface.TAG_WHITE_BALANCE);

            copyExifAttributes(exifInfo, newExifInfo, attributes);
        }
        return outFile.getAbsolutePath();
    }

    /**
     * Sets each non-null tag value, then saveAttributes rewrites the file once at the end; without
     * that call the changes would stay in memory only.
     */
    private static void copyExifAttributes(ExifInterface exifInfo, ExifInterface newExifInfo, List<String> attributes) throws IOException {
        for (String attribute : attributes) {
            String value = exifInfo.getAttribute(attribute);
            if (value != null) {
                newExifInfo.setAttribute(attribute, value);
            }
        }
        // commit the changes
        newExifInfo.saveAttributes();
    }

    public static boolean isScreenOff(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isScreenOn();
    }

    /**
     * The FLTextIntf passed in must be a View, since it is cast before use; otherwise a
     * ClassCastException is thrown.
     */
    public static void setTextIntfVisibility(FLTextIntf dateTextView, int visibility) {
        setVisibilityIfChanged((View) dateTextView, visibility);
    }

    /**
     * The call is skipped when the visibility already matches, so repeated calls with the same
     * value do nothing.
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setHtmlText(TextView textView, String text) {
        // Parses text as HTML, then swaps each URLSpan for an FlURLSpan over the same range and
        // enables link clicks. Each swap copies the TextView's current text, so spans replaced
        // earlier in the loop are carried along.
        final Spanned spannedHtmlText = Html.fromHtml(text);
        textView.setText(spannedHtmlText);
        // only run if necessary
        if (spannedHtmlText.length() > 0) {
            URLSpan[] spans = spannedHtmlText.getSpans(0, spannedHtmlText.length() - 1, URLSpan.class);
            if (spans.length > 0) {
                for (URLSpan span : spans) {
                    int start = spannedHtmlText.getSpanStart(span);
                    int end = spannedHtmlText.getSpanEnd(span);
                    String url = span.getURL();

                    FlURLSpan flSpan = new FlURLSpan(url);
                    SpannableString ss = new SpannableString(textView.getText());
                    ss.removeSpan(span);
                    ss.setSpan(flSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(ss);
                }
                // LinkMovementMethod is set only when at least one link exists, so plain text
                // keeps its default behaviour.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Returns rawPhotoUri unchanged when the image has at most maxPixels pixels. Otherwise it
     * scales both sides by the square root of the excess so the area fits, and returns the path of
     * share_image.jpg with the original EXIF tags copied.
     */
    public static String compressImage(Context context, String rawPhotoUri, int maxPixels) throws IOException {
        // crop/resize and compress the image
        String smallPhotoUri = rawPhotoUri;
        BitmapFactory.Options imageInfo = new BitmapFactory.Options();
        imageInfo.inJustDecodeBounds = true;
        // The bounds-only decode reads the size without loading pixels. A file that cannot be
        // decoded leaves outWidth and outHeight at -1, giving 1 pixel, so the original path is
        // returned.
        BitmapFactory.decodeFile(rawPhotoUri, imageInfo);
        int numPixels = imageInfo.outWidth * imageInfo.outHeight;
        double scaleFactor = (double) numPixels / maxPixels;
        if (scaleFactor > 1.0d) {
            // Example: 4000x3000 is 12,000,000 pixels; with maxPixels 3,000,000 the factor is 4
            // and its root is 2, giving 2000x1500.
            double scaleValue = Math.sqrt(scaleFactor);
            Bitmap bitmap = BitmapFactory.decodeFile(rawPhotoUri);
            // we need to keep the exif info, so let's get that now
            ExifInterface exifInfo = new ExifInterface(rawPhotoUri);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (imageInfo.outWidth/scaleValue), (int)(imageInfo.outHeight/scaleValue), true);
            // The full-size bitmap is recycled once the scaled copy exists; saveShareImage
            // recycles the scaled one.
            bitmap.recycle();
            smallPhotoUri = saveShareImage(context, resizedBitmap, exifInfo);
        }
        return smallPhotoUri;
    }

    /**
     * Returns true for English locales, or when the localized string differs from the English one.
     */
    public static boolean shouldShowRemovalMessage() {
        String origString = "All text and attachments will be removed.";
        String localString = FlipboardApplication.instance.getString(R.string.compose_removal_message);
        String localeLanguage = Locale.getDefault().getLanguage();
        // Example: a French locale whose string was left in English returns false, while a French
        // locale with a translated string returns true.
        return (localeLanguage.equals("en") || !localString.equals(origString)) ? true : false;
    }

    /**
     * The pool has 24 core and 32 maximum threads, a 1-second keep-alive for the extra ones, and a
     * queue of 10,000. A ThreadPoolExecutor adds threads beyond the core only when the queue is
     * full, so threads 25 to 32 appear only after 10,000 tasks are waiting. Past that, the default
     * policy rejects submissions with RejectedExecutionException.
     */
    public static ThreadPoolExecutor createThreadPool(final String name) {
        return new ThreadPoolExecutor(
                24, 32, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(10000),
                new ThreadFactory() {
                    // Shared by every thread of this pool, so names run name_0, name_1 and so on
                    // without repeats.
                    final AtomicInteger defaultThreadId = new AtomicInteger(0);

                    @Override
                    public Thread newThread(final Runnable r) {
                        Thread pooledThread = new Thread(r);
                        pooledThread.setName(name + "_" + defaultThreadId.getAndIncrement());
                        return pooledThread;
                    }
                });
    }

    /**
     * Keeps any existing flags and adds anti-aliasing, then turns font hinting on.
     */
    public static void applyTextRenderingFlags(Paint paint) {
        paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG);
        paint.setHinting(Paint.HINTING_ON);
    }

    /**
     * Returns the top of the window's visible display frame, which is the space taken by the
     * status bar. When the frame is never filled, the empty Rect gives 0.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        if (activity != null || FlipboardManager.instance.useTrackedTasks) {
            Window window = activity.getWindow();
            if (window != null || FlipboardManager.instance.useTrackedTasks) {
                window.getDecorView().getWindowVisibleDisplayFrame(frame);
            }
        }
        return frame.top;
    }

    /**
     * On API 17 and later getRealSize gives the full display size, including system decorations.
     * Older versions use reflection, and if that fails the Point keeps 0 for any field not yet
     * set.
     */
    @TargetApi(17)
    public static Point getRealDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            // Older versions: read the raw size through the hidden getRawWidth/getRawHeight methods
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                size.x = (Integer) mGetRawW.invoke(display);
                size.y = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                Log.mainLog.error(e);
            }
        }
        return size;
    }

    /**
     * Starts a VIEW activity for the uri without checking first. With no handler, startActivity
     * throws ActivityNotFoundException, so isIntentResolvable can be used beforehand.
     */
    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Helper function to know if we're dealing with an arabic rtl locale.
     */
    public static boolean isRtlLocale() {
        // startsWith matches any language code that begins with "ar". API 17 or higher is
        // required, and TV mode always returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Locale.getDefault().getLanguage().startsWith("ar") && !FlipboardApplication.instance.tvMode;
    }

    /**
     * Same test as isRtlLocale, but it already applies from API 16.
     */
    public static boolean isRtlLocaleLegacy() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Locale.getDefault().getLanguage().startsWith("ar") && !FlipboardApplication.instance.tvMode;
    }

    /**
     * Sends a sync, with action id 1, rather than a logout.
     */
    public static void broadcastUserSync(String userID, String userName, String username) {
        broadcastUserSyncWithLogout(userID, userName, username, false);
    }

    /**
     * Needs both tokens. With them, one broadcast per package in syncPackageNames carries the user
     * fields, both tokens, and action id 0 for logout or 1 otherwise. Without them, a user id
     * other than null or "0" triggers a token request instead; its outcome is only logged, and the
     * broadcast is not resent from here.
     */
    public static void broadcastUserSyncWithLogout(String userID, String userName, String username, boolean justLogout) {
        String accessToken = FlipboardManager.instance.accessToken;
        String refreshToken = FlipboardManager.instance.refreshToken;
        if (refreshToken != null && accessToken != null) {
            Intent intent = new Intent("flipboard.app.broadcast.SYNC_USER_CHANGE");
            intent.putExtra("uid", userID);
            intent.putExtra("tuuid", userName);
            intent.putExtra("service_name", username);
            intent.putExtra("sstream.api.action.id", justLogout ? 0 : 1);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets packages that are in the stopped state, such as
            // ones never launched, still receive the broadcast.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("sstream.api.access.token", accessToken);
            intent.putExtra("sstream.api.refresh.token", refreshToken);
            for (String packageName : AndroidUtil.syncPackageNames) {
                intent.setPackage(packageName);
                // Receivers must hold the named permission. setPackage limits each send to one
                // package, so the loop reuses the same intent with a new target each time.
                FlipboardApplication.instance.sendBroadcast(intent, "sstream.app.broadcast.SYNC_USER");
                Log.logApi(Log.Level.DEBUG, "Broadcast sync intent to api lib package %s [userid: %s]  [service: %s]  [logout: %s] [accessToken: %s]  [refreshToken: %s]", packageName, userID, username, justLogout, Log.maskSuffix(6, accessToken), Log.maskSuffix(6, refreshToken));
            }
        } else if (userID != null && !userID.equals("0")) {
            Log.logApi(Log.Level.DEBUG, "Send request to fetch api accesstoken from flap (uid is %s)", userID);
            FlipboardManager.instance.requestApiToken(new Flap$TypedResultObserver<FLObject>() {
                @Override
                public void notifySuccess(FLObject result) {
                    Log.logApi(Log.Level.DEBUG, "Updated api accesstoken from flap (success=%s)", true);
                }

                @Override
                public void notifyFailure(String message) {
                    Log.logApi(Log.Level.DEBUG, "Updated api accesstoken from flap (success=%s)", false);
                }
            });
        }
    }

    /**
     * Names checked by isBoxerAppInstalled; any one of them being installed is enough.
     */
    private static final String[] boxerPackageNames = { "flipboard.boxer.app", "flipboard.boxer.internal", "flipboard.boxer.debug" };

    /**
     * Loads the full installed-package list and compares each entry with every name, so the cost
     * grows with the number of installed apps.
     */
    public static boolean isBoxerAppInstalled() {
        List<PackageInfo> packages = FlipboardApplication.instance.getApplicationContext().getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            for (String appName: boxerPackageNames) {
                if (packageInfo.packageName.equals(appName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear scan of every installed package, matching the name exactly.
     */
    public static boolean isPackageInstalled(String packageName) {
        List<PackageInfo> packages = FlipboardApplication.instance.getApplicationContext().getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the email-shaped part of the first "com.google" account whose name contains one.
     * Returns null when none match or when reading the accounts throws anything.
     */
    public static String getGoogleAccountEmail() {
        String email = null;
        try {
            AccountManager accountManager = AccountManager.get(FlipboardApplication.instance);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            for (Account account : accounts) {
                String possibleEmail = account.name;
                Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(possibleEmail);
                if (matcher.find()) {
                    email = matcher.group();
                    break;
                }
            }
        } catch (Throwable t) {
            // no email available, return null
        }
        return email;
    }

    /**
     * Executes the task on the shared background executor.
     */
    @SuppressWarnings("unchecked")
    public static <Params, Progress, Result> void executeOnSharedExecutor(AsyncTask<Params, Progress, Result> asyncTask) {
        // Runs the task with no parameters on FlipboardManager.backgroundExecutor instead of the
        // AsyncTask default executor.
        asyncTask.executeOnExecutor(FlipboardManager.backgroundExecutor);
    }

    /**
     * checkCallingOrSelfPermission also grants when this app itself holds the permission while
     * handling an IPC call, so the result does not show that the calling app has it.
     */
    public static boolean hasPermission(Context context, String permission) {
        int res = context.checkCallingOrSelfPermission(permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns null rather than a plain SpannableString when text contains no URL, so callers must
     * fall back to the original text. Each match gets an FlURLSpan for the matched text, drawn in
     * the text_accent color.
     */
    public static SpannableString linkifyText(String text) {
        SpannableString out = null;
        final int color = FlipboardApplication.instance.getResources().getColor(R.color.text_accent);

        Matcher matcher = urlPattern.matcher(text);
        while (matcher.find()) {
            final String url = matcher.group();
            if (out == null) {
                out = new SpannableString(text);
            }
            out.setSpan(new FlURLSpan(url) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(color);
                }
            }, matcher.start(), matcher.end(), 0);
        }

        return out;
    }

    /**
     * Reads the is_tablet boolean resource, treating a missing resource as true.
     */
    public static boolean readDefaultBoolean() {
        try {
            return FlipboardApplication.instance.getResources().getBoolean(R.bool.is_tablet);
        } catch (Resources.NotFoundException e) {
            return true;
        }
    }

    /**
     * Submits magazine related usage event.
     * @param magazine magazine object
     * @param navFrom where the user navigated from
     */
    public static void submitMagazineUsageEvent(Magazine magazine, String navFrom) {
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.create, UsageEvent.EventCategory.magazine);
        String magazineId = magazine.remoteid;
        // Strips a leading "auth/", so "auth/abc" is logged as "abc"; ids without the prefix are
        // kept.
        if (magazineId != null && magazineId.startsWith("auth/")) {
            magazineId = magazineId.substring(5);
        }
        if (magazine.magazineIsDefault) {
            // Default magazines also get a type built from their title, so "Reading List" becomes
            // "default_readinglist".
            String magazineType = AndroidUtil.concatLowercaseNoSpaces("default_", magazine.title);
            event.set(UsageEvent.CommonEventData.magazine_type, magazineType);
        }
        event.set(UsageEvent.CommonEventData.magazine_id, magazineId);
        event.set(UsageEvent.CommonEventData.magazine_category, magazine.magazineCategory);
        event.set(UsageEvent.CommonEventData.magazine_name, magazine.title);
        // Visible magazines count as public, all others as private.
        event.set(UsageEvent.CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent.EventDataType.public_mag : UsageEvent.EventDataType.private_mag);
        event.set(UsageEvent.CommonEventData.nav_from, navFrom);
        event.submit();
    }

    /**
     * Needs the window token of the focused view, so nothing is hidden when no view has focus.
     * HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void showSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Returns the default WebView user agent, cached after the first lookup.
     */
    public static String getUserAgent(Context context) {
        // Lookup order: WebSettings.getDefaultUserAgent on API 17+, then the reflective lookup. A
        // null after both is reported as a performance metric.
        if (defaultUserAgent == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    defaultUserAgent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        ? WebSettings.getDefaultUserAgent(context)
                        : null;
                } catch (Exception ignore) {
                    Log.mainLog.warn(ignore);
                }
            }
            if (defaultUserAgent == null) {
                defaultUserAgent = getWebViewUserAgentReflective(context);
            }
            if (defaultUserAgent == null) {
                FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "defaultUserAgent_null", 1);
            }
        }
        return defaultUserAgent;
    }

    /**
     * Builds a settings object through classes that exist only on some platform versions, using a
     * non-public constructor opened with setAccessible and closed again in finally. Any failure,
     * such as the classes being absent, yields null.
     */
    private static String getWebViewUserAgentReflective(Context context) {
        String userAgent = null;
        try {
            Class<?> webSettings = Class.forName("android.webkit.WebSettingsClassic");
            Class<?> webView = Class.forName("android.webkit.WebViewClassic");
            Constructor<?> constructor = webSettings.getDeclaredConstructor(Context.class, webView);
            constructor.setAccessible(true);
            try {
                Method getUserAgentString = webSettings.getMethod("getUserAgentString");
                userAgent = (String) getUserAgentString.invoke(constructor.newInstance(context, null));
            } finally {
                constructor.setAccessible(false);
            }
        } catch (Exception ignore) {}
        return userAgent;
    }

    /**
     * Combines the surface rotation with the current aspect ratio and returns one of 0, 1, 8 or 9.
     * The first table is used unless the screen is taller than wide at rotation 0 or 180, or wider
     * than tall at rotation 90 or 270; a square screen therefore always uses the first table.
     */
    public static int getDisplayOrientation(Activity activity) {
        // First orientation is surface rotation
        Display display = activity.getWindowManager().getDefaultDisplay();
        int surfaceRotation = display.getRotation();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        int displayOrientation;
        if (!(((surfaceRotation == Surface.ROTATION_0 || surfaceRotation ==  Surface.ROTATION_180) && screenHeight > screenWidth) || ((surfaceRotation == Surface.ROTATION_90 || surfaceRotation == Surface.ROTATION_270) && screenWidth > screenHeight))) {
            // Example: a screen that is wider than tall at ROTATION_0 lands here and returns 0.
            switch(surfaceRotation) {
                case Surface.ROTATION_0:
                    displayOrientation = 0;
                    break;

                case Surface.ROTATION_90:
                    displayOrientation = 9;
                    break;

                case Surface.ROTATION_180:
                    displayOrientation = 8;
                    break;

                case Surface.ROTATION_270:
                    displayOrientation = 1;
                    break;

                default:
                    displayOrientation = 0;
                    break;
            }
        } else {
            // Example: a screen taller than wide at ROTATION_0 lands here and returns 1, and one
            // wider than tall at ROTATION_90 returns 0.
            switch(surfaceRotation) {
                case Surface.ROTATION_0:
                    displayOrientation = 1;
                    break;

                case Surface.ROTATION_90:
                    displayOrientation = 0;
                    break;

                case Surface.ROTATION_180:
                    displayOrientation = 9;
                    break;

                case Surface.ROTATION_270:
                    displayOrientation = 8;
                    break;

                default:
                    displayOrientation = 1;
                    break;
            }
        }
        return displayOrientation;
    }
}
