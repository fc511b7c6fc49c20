/*
 * Holds the JSON-backed description of one image: URLs for up to four sizes plus a thumbnail, the
 * original pixel dimensions and a free-text hints string, and derives display choices from them. A
 * lazily filled availability map lists the non-empty size URLs in S, M, L, XL order. getBestFitUrl
 * walks that map and asks isSizeLargeEnough about each size, which fills cached scaled dimensions
 * once through initScaledDimensions. Each getBestFitUrl call also stores a summary for
 * getDebugString. Hints are parsed on demand for flags, a focus point and dominant colors, and
 * equality covers the serialized fields but none of the transient caches.
 */
package flipboard.model;

import android.graphics.Color;
import android.graphics.PointF;

import flipboard.json.JsonSerializable;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.HashUtil;
import flipboard.util.Log;

import java.util.Collection;
import java.util.Map;

/**
 * Represents an image, an image is usually contained within a feed-item.
 */
public class Image extends JsonSerializable {

    /**
     * Caps the pixel density a chosen size must meet, so a screen denser than this only asks for
     * 250 pixels per inch of view.
     */
    private static final float MAXIMUM_REQUIRED_PPI = 250;

    /**
     * Longest edge an S rendition is taken to have; initScaledDimensions shrinks the original to
     * fit inside it, and the medium and large limits work the same way.
     */
    private static final int MAXIMUM_IMAGE_DIMENSION_SMALL = 240;

    private static final int MAXIMUM_IMAGE_DIMENSION_MEDIUM = 500;

    private static final int MAXIMUM_IMAGE_DIMENSION_LARGE = 1024;

    public String smallURL;

    public String largeURL;

    public String mediumURL;

    public String xlargeURL;

    public String thumbnailURL;

    /**
     * information and hints regarding this image
     */
    public String original_hints;

    /**
     * width of the image in pixels
     */
    public int original_width;

    /**
     * height of the image in pixels
     */
    public int original_height;

    public String original_features;

    public String attribution;

    /**
     * Estimated pixel sizes of the S, M and L renditions stay at -1 until initScaledDimensions
     * fills them on the first isSizeLargeEnough call; no pair is kept for XL.
     */
    private transient int smallWidth = -1;

    private transient int smallHeight = -1;

    private transient int mediumWidth = -1;

    private transient int mediumHeight = -1;

    private transient int largeWidth = -1;

    private transient int largeHeight = -1;

    private transient boolean scaledDimensionsCalculated = false;

    public boolean hasValidDimensions() {
        return original_width > 0 && original_height > 0;
    }

    public int getNumPixels() {
        return original_width * original_height;
    }

    public boolean isGraphic() {
        // Hint checks are plain substring tests, so a flag matches wherever its text appears,
        // including inside a longer token.
        return original_hints != null && original_hints.contains("graphic");
    }

    public boolean isLight() {
        return original_hints != null && original_hints.contains("light");
    }

    public boolean noCrop() {
        return original_hints != null && original_hints.contains("nocrop");
    }

    public boolean canShowFullBleed() {
        return original_hints == null
                || !(original_hints.contains("graphic") ||
                     original_hints.contains("tiny") ||
                     original_hints.contains("nocrop"));
    }

    /**
     * Cached focus point as fractions of the original width and height; it is null until getFocus
     * parses one.
     */
    private transient PointF focus;

    /**
     * Parses once and caches the result; when the hints have no focus token or the numbers fail to
     * parse, focus stays null and the next call parses again.
     */
    public PointF getFocus() {
        if (focus != null) {
            return focus;
        }
        if (original_hints == null) {
            return null;
        }

        // format: focus-{focusX}-{focusY}, optionally followed by a comma
        int i = original_hints.indexOf("focus-");
        if (i >= 0) {
            try {
                // For hints "focus-100-50,graphic", i is 0, the dash after the X value is at 9 and
                // the comma is at 12, so X is 100 and Y is 50; with no comma, Y runs to the end of
                // the string.
                int iFirstDash = original_hints.indexOf('-', i+6);
                int iLastComma = original_hints.indexOf(',', iFirstDash+1);

                // 6 is length of "focus-"
                float focusX = Integer.valueOf(original_hints.substring(i + 6, iFirstDash));
                float focusY = Integer.valueOf(original_hints.substring(iFirstDash + 1, iLastComma < 0 ? original_hints.length() : iLastComma));

                // Dividing by the original dimensions makes the point relative, e.g. 100,50 on a
                // 200x100 image gives (0.5, 0.5).
                focus = new PointF(focusX / original_width, focusY / original_height);
            } catch (NumberFormatException e) {
                Log.mainLog.warn(e);
            }
        }

        return focus;
    }

    /**
     * Goes through the availability map, so a URL that is an empty string counts as missing here.
     */
    public boolean hasValidUrl() { return !availabilityMap.isEmpty(); }

    private String getUrlBySize(Image$Size size) { return availabilityMap.get(size); }

    private Image$Size getSmallestAvailableSize() { return availabilityMap.getSmallestKey(); }

    public String getSmallestAvailableUrl() { return getUrlBySize(getSmallestAvailableSize()); }

    private Image$Size getLargestAvailableSize() { return availabilityMap.getLargestKey(); }

    public String getLargestAvailableUrl() { return getUrlBySize(getLargestAvailableSize()); }

    /**
     * Compares in enum order: true only when an M or larger URL exists; with no URL at all the
     * largest key is NA, which gives false.
     */
    public boolean canShowOnCover() { return getLargestAvailableSize().compareTo(Image$Size.S) > 0; }

    /**
     * Picks medium, then large, then small using only a null test; xlarge is never chosen and an
     * empty string is returned as is.
     */
    public String getImage() {
        String imageUrl = null;
        if (mediumURL != null) {
            imageUrl = mediumURL;
        } else if (largeURL != null) {
            imageUrl = largeURL;
        } else if (smallURL != null) {
            imageUrl = smallURL;
        }

        return imageUrl;
    }

    /**
     * Because aspectRatio returns 0 for missing dimensions, this also answers true then.
     */
    public boolean isPortrait() {
        return aspectRatio() <= 0.625f; // 1 / 1.6
    }

    public boolean isLandscape() {
        return aspectRatio() >= 1.6f;   // 16:10
    }

    public boolean isSquare() { return original_width > 0 && original_width == original_height; }

    public float aspectRatio() {
        return original_width > 0 && original_height > 0
                ? 1f * original_width / original_height : 0f;
    }

    /**
     * Created with each instance; its first query takes a snapshot of the four size URLs, and
     * later reads pass force false, so URL fields changed after that are not picked up.
     */
    private transient Image$AvailabilityMap availabilityMap = new Image$AvailabilityMap(this);

    /**
     * Gets an appropriate URL used to display an image in the cropRect
     *
     * @param width Desired width for the image
     * @param height Desired height for the image
     * @return Appropriate URL to display an image in the cropRect
     */
    public String getBestFitUrl(int width, int height) {
        Image$Size size = Image$Size.NA;
        String path = null;

        // Entries come in S, M, L, XL order, so the first size that is large enough is the
        // smallest one that fits; isSizeLargeEnough never rejects XL, so an XL URL always ends the
        // search.
        if (!availabilityMap.isEmpty()) {
            for (Map.Entry<Image$Size, String> entry : availabilityMap.entrySet()) {
                size = entry.getKey();

                if (isSizeLargeEnough(size, width, height)) {
                    path = entry.getValue();
                    break;
                }
            }

            // Reached only when there is no XL URL and every smaller size is too small; the
            // largest available one is used instead.
            if (path == null) {
                size = getLargestAvailableSize();
                path = getUrlBySize(size);
            }
        }

        // Replaces the debug summary on every call, including when no URL exists and path is null.
        debugLog = buildDebugString(path, size);

        return path;
    }

    /**
     * Compares a size's scaled estimate with the pixels needed for the requested view; NA and XL
     * fall to the default branch and count as large enough.
     */
    private boolean isSizeLargeEnough(Image$Size size, int width, int height) {
        boolean isLargeEnough = true;

        if (!scaledDimensionsCalculated) {
            initScaledDimensions();
        }

        float xdpi = AndroidUtil.displayMetrics.xdpi;
        float ydpi = AndroidUtil.displayMetrics.ydpi;

        // Needed pixels are the view pixels scaled down to at most 250 ppi: a height of 800 at
        // ydpi 400 needs 250 * 2 = 500, while at ydpi 160 it needs the full 800.
        int minimumPhysicalHeight = (int)(Math.min(MAXIMUM_REQUIRED_PPI, ydpi) * (height / ydpi));
        int minimumPhysicalWidth = (int)(Math.min(MAXIMUM_REQUIRED_PPI, xdpi) * (width / xdpi));

        switch (size) {
            case S:
                isLargeEnough = smallWidth >= minimumPhysicalWidth && smallHeight >= minimumPhysicalHeight;
                break;
            case M:
                isLargeEnough = mediumWidth >= minimumPhysicalWidth && mediumHeight >= minimumPhysicalHeight;
                break;
            case L:
                isLargeEnough = largeWidth >= minimumPhysicalWidth && largeHeight >= minimumPhysicalHeight;
                break;
            default:
                break;
        }

        return isLargeEnough;
    }

    private void initScaledDimensions() {
        // Using the smaller of the two fit factors keeps the aspect ratio, and a factor of 1 or
        // more keeps the original, so sizes never grow. For 1000x600, small gets min(0.24, 0.4)
        // and becomes 240x144, medium gets 0.5 and becomes 500x300, and large gets 1.024 and stays
        // 1000x600.
        float scaleForSmall = Math.min(((float) MAXIMUM_IMAGE_DIMENSION_SMALL) / original_width,
                ((float) MAXIMUM_IMAGE_DIMENSION_SMALL) / original_height);

        if (scaleForSmall >= 1) {
            smallWidth = original_width;
            smallHeight = original_height;
        } else {
            // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
            smallWidth = (int) (original_width * scaleForSmall + 0.5f);
            smallHeight = (int) (original_height * scaleForSmall + 0.5f);
        }

        float scaleForMedium = Math.min(((float) MAXIMUM_IMAGE_DIMENSION_MEDIUM) / original_width,
                ((float) MAXIMUM_IMAGE_DIMENSION_MEDIUM) / original_height);

        if (scaleForMedium >= 1) {
            mediumWidth = original_width;
            mediumHeight = original_height;
        } else {
            mediumWidth = (int) (original_width * scaleForMedium + 0.5f);
            mediumHeight = (int) (original_height * scaleForMedium + 0.5f);
        }

        float scaleForLarge = Math.min(((float) MAXIMUM_IMAGE_DIMENSION_LARGE) / original_width,
                ((float) MAXIMUM_IMAGE_DIMENSION_LARGE) / original_height);

        if (scaleForLarge >= 1) {
            largeWidth = original_width;
            largeHeight = original_height;
        } else {
            largeWidth = (int) (original_width * scaleForLarge + 0.5f);
            largeHeight = (int) (original_height * scaleForLarge + 0.5f);
        }

        // Set last so the dimensions are computed only once; they are not recomputed if the
        // original size changes later.
        scaledDimensionsCalculated = true;
    }

    /**
     * Returns an empty string unless tracked tasks are on, and N/A when no URL was chosen.
     * Otherwise it lists the original size, then one line each for S, M and L with its scaled size
     * or N/A, and marks the chosen size with an arrow.
     */
    private String buildDebugString(String path, Image$Size size) {
        String debugString;

        if (!FlipboardManager.instance.useTrackedTasks) {
            debugString = "";
        } else if (path == null) {
            debugString = NOT_AVAILABLE;
        } else {
            StringBuilder builder = new StringBuilder();

            builder.append("O: ")
                    .append(original_width).append(BY).append(original_height).append(NEWLINE);

            builder.append(size == Image$Size.S ? SELECTED : NOT_SELECTED)
                    .append(Image$Size.S.name())
                    .append(COLON)
                    .append(smallURL == null ? NOT_AVAILABLE
                            : smallWidth + BY + smallHeight + NEWLINE);

            builder.append(size == Image$Size.M ? SELECTED : NOT_SELECTED)
                    .append(Image$Size.M.name())
                    .append(COLON)
                    .append(mediumURL == null ? NOT_AVAILABLE
                            : mediumWidth + BY + mediumHeight + NEWLINE);

            builder.append(size == Image$Size.L ? SELECTED : NOT_SELECTED)
                    .append(Image$Size.L.name())
                    .append(COLON)
                    .append(largeURL == null ? NOT_AVAILABLE
                            : largeWidth + BY + largeHeight + NEWLINE);

            // no scaled dimensions are kept for extra large size
            if (size == Image$Size.XL) {
                builder.append(SELECTED).append(Image$Size.XL.name());
            }

            debugString = builder.toString();
        }

        return debugString;
    }

    /**
     * Holds N/A until getBestFitUrl first runs.
     */
    private transient String debugLog = "N/A";

    public String getDebugString() {
        return debugLog;
    }

    private static final String SELECTED = " > ";

    private static final String NOT_SELECTED = "    ";

    private static final String NEWLINE = "\n";

    private static final String COLON = ": ";

    private static final String NOT_AVAILABLE = "N/A\n";

    private static final String BY = "x";

    /**
     * Uses a different order from getImage: small, then thumbnail, medium, large and xlarge, each
     * by a null test.
     */
    public String getSmallestUrl() {
        String url = smallURL;
        if (url == null) {
            url = thumbnailURL;
        }
        if (url == null) {
            url = mediumURL;
        }
        if (url == null) {
            url = largeURL;
        }
        if (url == null) {
            url = xlargeURL;
        }
        return url;
    }

    /**
     * For hints "domcolor-ff0000-00ff00,light", the text up to the comma splits into ff0000 and
     * 00ff00, and each is parsed as a #RRGGBB color; with no token an empty array is returned.
     */
    public int[] getDominantColors() {
        int[] dominantColors;
        int i = -1;
        if (original_hints != null) {
            i = original_hints.indexOf("domcolor-");
        }
        if (i >= 0) {
            int end = original_hints.indexOf(",", i);
            if (end < 0) {
                end = original_hints.length();
            }
            String[] colors = original_hints.substring(i + "domcolor-".length(), end).split("-");
            dominantColors = new int[colors.length];
            for (int j = 0; j < colors.length; j++) {
                dominantColors[j] = Color.parseColor("#" + colors[j]);
            }
        } else {
            dominantColors = new int[0];
        }
        return dominantColors;
    }

    public Collection<String> getUrls() {
        // Called only so the one-time availability fill happens before the map is read directly.
        availabilityMap.isEmpty();
        // Returns the map's live values view in S, M, L, XL order, not a copy.
        return availabilityMap.map.values();
    }

    /**
     * Compares both dimensions and all eight string fields null-safely; transient caches such as
     * focus and the scaled sizes are left out, which matches hashCode.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Image image = (Image) o;
        return original_height == image.original_height
                && original_width == image.original_width
                && !(attribution != null ? !attribution.equals(image.attribution) : image.attribution != null)
                && !(largeURL != null ? !largeURL.equals(image.largeURL) : image.largeURL != null)
                && !(mediumURL != null ? !mediumURL.equals(image.mediumURL) : image.mediumURL != null)
                && !(original_features != null ? !original_features.equals(image.original_features) : image.original_features != null)
                && !(original_hints != null ? !original_hints.equals(image.original_hints) : image.original_hints != null)
                && !(smallURL != null ? !smallURL.equals(image.smallURL) : image.smallURL != null)
                && !(thumbnailURL != null ? !thumbnailURL.equals(image.thumbnailURL) : image.thumbnailURL != null)
                && !(xlargeURL != null ? !xlargeURL.equals(image.xlargeURL) : image.xlargeURL != null);
    }

    @Override public int hashCode() {
        return HashUtil.computeHash(
                smallURL != null ? smallURL.hashCode() : 0,
                mediumURL != null ? mediumURL.hashCode() : 0,
                largeURL != null ? largeURL.hashCode() : 0,
                xlargeURL != null ? xlargeURL.hashCode() : 0,
                thumbnailURL != null ? thumbnailURL.hashCode() : 0,
                original_hints != null ? original_hints.hashCode() : 0,
                original_features != null ? original_features.hashCode() : 0,
                attribution != null ? attribution.hashCode() : 0,
                original_width,
                original_height
        );
    }
}
