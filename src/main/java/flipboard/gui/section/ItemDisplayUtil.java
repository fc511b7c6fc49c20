package flipboard.gui.section;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.LruCache;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.cover.Contributor;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Format;
import flipboard.util.HashUtil;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for util methods related to FeedItem GUI.
 */
public class ItemDisplayUtil {
    private static final LruCache<Integer, Drawable> drawableCache = new LruCache<>(10);

    /**
     * Get a title to use for display purposes based on priority.
     * @param feedItem The {@link FeedItem} to get the title from.
     * @return The first non-empty and non-null string found in the following (in descending order of priority):
     * <ol>
     *     <li>{@link FeedItem item}.title</li>
     *     <li>{@link FeedItem#getPrimaryItem() item.getPrimaryItem()}.plainText</li>
     *     <li>{@link FeedItem item}.strippedExcerptText</li>
     * </ol>
     *
     */
    public static String getDisplayTitle(FeedItem feedItem) {
        String title;
        if (!JavaUtil.isEmpty(feedItem.title)) {
            title = feedItem.title;
        } else {
            FeedItem primaryItem = feedItem.getPrimaryItem();
            if (primaryItem != null) {
                title = primaryItem.getPlainText();
                if (!JavaUtil.isEmpty(title)) {
                    return title;
                }
            }
            if (!JavaUtil.isEmpty(feedItem.getStrippedExcerptText())) {
                return feedItem.getStrippedExcerptText();
            }
            title = null;
        }
        return title;
    }

    /**
     * Get a reasonable attribution string for the source of the primary item.
     */
    public static String getAttributionText(FeedItem item) {
        String sourceName = null;
        if (item.mainItem != null) {
            sourceName = getSourceName(item.mainItem);
        }
        if (sourceName == null) {
            Image image = item.getCoverImage();
            if (image != null) {
                sourceName = image.attribution;
                if (sourceName == null) {
                    Iterator<String> it = image.getUrls().iterator();
                    while (it.hasNext()) {
                        sourceName = extractHost(it.next());
                        if (sourceName != null) {
                            break;
                        }
                    }
                }
            }
        }
        if (!JavaUtil.isEmpty(sourceName)) {
            return Format.format(FlipboardApplication.instance.getResources().getString(R.string.via_source), sourceName);
        }
        return sourceName;
    }

    /**
     * Find "contributors" associated with the given section.
     *
     * @param section The section from which to find contributors
     * @param item The source {@link FeedItem}, in case the item overrides the list of contributors.
     * @return The list of contributors for the given section.
     */
    public static List<Contributor> getContributors(Section section, FeedItem item) {
        List<Contributor> names = new ArrayList<>();
        if (item.hideContributors) {
            // use empty list for hidden contributors
        } else if (section != null && section.commentary != null) {
            for (Commentary commentary : section.commentary) {
                String username = commentary.authorDisplayName;
                Image profileImage = commentary.authorImage;
                if ("contributor".equals(commentary.type) && !JavaUtil.isEmpty(username)) {
                    Contributor contributor = new Contributor(username, profileImage);
                    String loggedInUserId = FlipboardManager.instance.user.uid;
                    if (loggedInUserId.equals(commentary.userid)) {
                        // if the logged in user is one of the contributors, put his/her name first
                        names.add(0, contributor);
                    } else {
                        names.add(contributor);
                    }
                }
            }
        }
        FeedItem primaryItem = item.getPrimaryItem();
        String username = primaryItem.authorDisplayName;
        if (!JavaUtil.isEmpty(username)) {
            names.add(0, new Contributor(username, primaryItem.authorImage));
        }
        return names;
    }

    /**
     * Generate a human-readable list of contributors to the magazine.
     * @param contributors - a list of the contributors of the magazine.
     * @return A formatted, readable list such as:
     *      A, B, C, and 123 others
     *      or null if the list is empty.
     */
    public static String formatContributors(List<Contributor> contributors) {
        Context context = FlipboardApplication.instance;
        int numberToInclude = 3;
        numberToInclude = Math.min(numberToInclude, contributors.size());
        if (numberToInclude <= 0) {
            return null;
        }
        if (numberToInclude == 1) {
            return Format.format(context.getString(R.string.single_contributor), contributors.get(0).name);
        }
        StringBuffer joinedContributors = new StringBuffer();
        for (int i = 0; i < numberToInclude - 1; i++) {
            joinedContributors.append(contributors.get(i).name);
            if (i + 1 < numberToInclude - 1) {
                joinedContributors.append(", ");
            }
        }
        int numberRemain = contributors.size() - 3;
        if (contributors.size() <= 3) {
            return Format.format(context.getString(R.string.two_contributors), joinedContributors.toString(), contributors.get(numberToInclude - 1).name);
        } else {
            joinedContributors.append(", ").append(contributors.get(numberToInclude - 1).name);
            return Format.format(context.getString(R.string.multiple_contributors), joinedContributors.toString(), numberRemain);
        }
    }

    /**
     * Try to surface the host name where this article originated from.
     *
     * @param item The {@link FeedItem} to get the name of the source from.
     * @return A host name likely to represent the source of the article, or null.
     */
    public static String getSourceName(FeedItem item) {
        String host;
        FeedSectionLink sectionLink;
        String text;

        // Special check for aggregated items (content pulled from social networks)
        if (item.referredByItems != null && !item.referredByItems.isEmpty()) {
            //noinspection ConstantConditions
            FeedItem firstParent = item.referredByItems.get(0);
            if (firstParent.original != null && firstParent.original.sourceURL != null) {
                return extractHost(firstParent.original.sourceURL);
            }
        }
        if (item.sectionLinks != null && !item.sectionLinks.isEmpty()) {
            // Some items have a sectionLink to the original author (user) for the item,
            // which has a similar effect to referredByItems.
            sectionLink = item.sectionLinks.get(0);
            if (sectionLink.type != null && sectionLink.type.equals("author") &&
                    sectionLink.linkType != null && sectionLink.linkType.equals("user") &&
                    (sectionLink.referringText != null && !sectionLink.referringText.contains("cdn.newsapp.example"))) {
                return sectionLink.referringText;
            }
        }
        if (item.hostDisplayName != null && !item.hostDisplayName.contains("cdn.newsapp.example")) {
            // some items have the sourceURL not set and just set the display name of host
            text = item.hostDisplayName;
        } else {
            host = extractHost(item.sourceURL);
            if (host != null) {
                text = host;
            } else {
                text = null;
            }
        }
        return text;
    }

    /**
     * Gets a reasonable host name from a URL.
     * @param url The source URL.
     * @return A reasonable host name without the protocol prefix, or null if no host could be found.
     */
    private static String extractHost(String url) {
        String host = HttpUtil.getHost(url);
        if (host != null) {
            if (host.startsWith("www.")) {
                host = host.substring(4);
            } else if (host.startsWith("api.")) {
                host = host.substring(4);
            } else if (host.startsWith("m.")) {
                host = host.substring(2);
            } else if (host.startsWith("image.")) {
                host = host.substring(6);
            }
            if (!host.contains("cdn.newsapp.example") && !host.contains("short.newsapp.example")) {
                return host;
            }
        }
        return null;
    }

    /**
     * @return source name formatted with attribution to the author, or whichever of the two is available.
     */
    public static String getAuthorAndSource(FeedItem item) {
        String sourceName = getSourceName(item);
        String authorName = item.authorDisplayName;

        boolean haveSourceName = sourceName != null;
        boolean haveAuthorName = authorName != null;
        // don't bother with author name if it duplicates source name (compare case-insensitive)
        if (haveAuthorName && haveSourceName && authorName.equalsIgnoreCase(sourceName)) {
            haveAuthorName = false;
        }
        String byline;
        if (haveAuthorName) {
            byline = authorName;
            if (haveSourceName) {
                byline = String.format(FlipboardApplication.instance.getResources().getString(R.string.x_by_y), sourceName, byline);
            }
        } else {
            byline = sourceName;
        }
        return byline;
    }

    /**
     * @return The author name followed by the excerpt text, either of which may be missing.
     */
    public static String getDescription(FeedItem item) {
        String text = item.getStrippedExcerptText();
        String authorName = item.authorDisplayName;

        // If the subtitle contains the author name and vice versa, then don't need to show the authorname
        String subtitle = getSubtitle(item);
        if (subtitle != null && authorName != null &&
                (subtitle.contains(authorName) || authorName.contains(subtitle))) {
            authorName = null;
        }

        if (authorName != null) {
            if (text != null) {
                text = authorName + " \u2022 " + text;
            } else {
                text = authorName;
            }
        }

        return text;
    }

    public static String getSubtitle(FeedItem item) {
        if (item.type != null && item.type.equals("status")) {
            return item.getAuthorDisplayName();
        } else if (item.sectionLinks != null && item.sectionLinks.size() > 0 &&
                item.sectionLinks.get(0) != null && item.sectionLinks.get(0).title != null) {
            return item.sectionLinks.get(0).title;
        } else {
            return getSourceName(item);
        }
    }

    /**
     * Shrink and blur an image using a RenderScript.
     */
    public static Bitmap blurBitmap(Context context, Bitmap original) {
        Bitmap blurred = null;

        if (original.getWidth() > 0 && original.getHeight() > 0) {
            Bitmap blurredInput = scaleBitmap(original, original.getWidth(), original.getHeight());
            if (blurredInput != null) {
                RenderScript renderScript = RenderScript.create(context);
                Allocation tmpIn = Allocation.createFromBitmap(renderScript, blurredInput, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());
                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                blurScript.setRadius(25f);
                blurScript.setInput(tmpIn);
                blurScript.forEach(tmpOut);
                tmpOut.copyTo(blurredInput);
                tmpIn.destroy();
                tmpOut.destroy();
                blurScript.destroy();
                renderScript.destroy();
                blurred = blurredInput;
            }
        }

        return blurred;
    }

    private static Bitmap scaleBitmap(Bitmap src, int displayWidth, int displayHeight) {
        Bitmap scaled = null;
        int outputWidth = (int)(displayWidth * .1f);
        int outputHeight = (int)(displayHeight * .1f);
        if (outputWidth > 0 && outputHeight > 0) {
            try {
                scaled = Bitmap.createScaledBitmap(src, outputWidth, outputHeight, true);
            } catch (RuntimeException e) {
                // scaling failed; return null
            }
        }
        return scaled;
    }

    public static Drawable getGradientPlaceholder(int seedColor) {
        // gradients are cached by a hash of the seed color

        final int minNumColors = 8;

        int hashCode = HashUtil.computeHash(seedColor, minNumColors, 0x30);
        Drawable gradient = drawableCache.get(hashCode);
        if (gradient == null) {
            // generate gradient
            /* A vertical gradient of the seed color whose alpha follows a power curve of degree 3,
             * from fully transparent at the bottom to the seed color's alpha at the top.
             * minNumColors sets the number of color steps.
             */
            int numData = Math.max(minNumColors, 2);

            int red = Color.red(seedColor);
            int green = Color.green(seedColor);
            int blue = Color.blue(seedColor);
            int maxAlpha = Color.alpha(seedColor);
            final int[] colors = new int[numData];
            for (int i = 0; i < numData; ++i) {
                final float x = i * 1.0f / (numData - 1);
                final float alpha = JavaUtil.clamp(0f, 1f, (float) Math.pow(x, 3));
                int color = Color.argb((int) (maxAlpha * alpha), red, green, blue);
                colors[i] = color;
            }

            // Create the final ShapeDrawable, with the given shapes and paint
            final PaintDrawable shapeDrawable = new PaintDrawable();
            shapeDrawable.setShape(new RectShape());
            shapeDrawable.setShaderFactory(new ItemDisplayUtil$BottomUpGradientShader(colors));

            gradient = shapeDrawable;

            drawableCache.put(hashCode, gradient);
        }
        return gradient;
    }
}
