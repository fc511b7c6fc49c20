package flipboard.model;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents the availability of image sizes
 */
class Image$AvailabilityMap {
    /**
     * Reference to the host Image object
     */
    final Image image;

    /**
     * Available sizes mapped to their URLs, from smallest to largest
     * <p>If an Image has a small, medium, large and xlarge each associated URL that looks like:</p>
     * <ul>
     * <li>smallURL</li>
     * <li>mediumURL</li>
     * <li>largeURL</li>
     * <li>xlargeURL</li>
     * </ul>
     * <p>{@link #toString()} converts this to a String indicator like the following:</p>
     * <ul>
     * <li>SMLX</li> -- All available
     * <li>-M--</li> -- Medium available
     * <li>S-L-</li> -- Small and large available
     * <li>S---</li> -- Small available
     * <li>--L-</li> -- Large available
     * <li>-M-X</li> -- Medium and Extra Large
     * <li>SM-X</li> -- Small, Medium and Extra Large
     * </ul>
     */
    Map<Image$Size, String> map;

    private Image$Size first;
    private Image$Size last;

    /**
     * Availability checked flag
     */
    private boolean checked;

    /**
     * Constructor
     *
     * @param image Host Image object
     */
    Image$AvailabilityMap(Image image) {
        this.image = image;
        map = new LinkedHashMap<>(Image$Size.values().length);
        checked = false;
    }

    final boolean isEmpty() {
        checkAvailability(false);
        return map.size() <= 0;
    }

    final String get(Image$Size key) {
        checkAvailability(false);
        return map.get(key);
    }

    final Set<Map.Entry<Image$Size, String>> entrySet() {
        checkAvailability(false);
        return map.entrySet();
    }

    final Image$Size getSmallestKey() {
        checkAvailability(false);
        return first == null ? Image$Size.NA : first;
    }

    final Image$Size getLargestKey() {
        checkAvailability(false);
        return last == null ? Image$Size.NA : last;
    }

    private synchronized void checkAvailability(boolean force) {
        if (force || (!checked)) {

            map.clear();

            if (!TextUtils.isEmpty(image.smallURL)) {
                put(Image$Size.S, image.smallURL);
            }

            if (!TextUtils.isEmpty(image.mediumURL)) {
                put(Image$Size.M, image.mediumURL);
            }

            if (!TextUtils.isEmpty(image.largeURL)) {
                put(Image$Size.L, image.largeURL);
            }

            if (!TextUtils.isEmpty(image.xlargeURL)) {
                put(Image$Size.XL, image.xlargeURL);
            }

            checked = true;
        }
    }

    private void put(Image$Size key, String value) {
        if (map.isEmpty()) {
            first = key;
        }

        last = key;

        map.put(key, value);
    }

    @Override
    public String toString() {
        return new StringBuilder("availabilityMap=")
                .append(get(Image$Size.S) == null ? '-' : 'S')
                .append(get(Image$Size.M) == null ? '-' : 'M')
                .append(get(Image$Size.L) == null ? '-' : 'L')
                .append(get(Image$Size.XL) == null ? '-' : 'X')
                .toString();
    }
}
