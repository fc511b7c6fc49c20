package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.util.HttpUtil;

/**
 * <p>Holds image URLs in three sizes, valid for a limited lifetime</p>
 */
@SuppressWarnings("unused")
public class RecentImage extends JsonSerializable {

    public static final long MAX_LIFETIME = 10 * 60 * 1000;

    private String largeUrl;

    private String mediumUrl;

    private String smallUrl;

    public final long createdAt;

    public RecentImage(String largeUrl, String mediumUrl, String smallUrl) {
        this.largeUrl = largeUrl;
        this.mediumUrl = mediumUrl;
        this.smallUrl = smallUrl;
        this.createdAt = System.currentTimeMillis();
    }

    public String getMediumUrl() {
        return mediumUrl != null ? mediumUrl : smallUrl != null ? smallUrl : largeUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    /**
     * Method to check if {@code RecentImage} is not valid / out of date
     *
     * @return {@link Boolean}  {@code true} if Image is out of date, {@code false} if Image is valid
     */
    public boolean outOfDate() {
        return System.currentTimeMillis() - createdAt > MAX_LIFETIME;
    }

    /**
     * Returns small image if it is not null, else medium, else large.
     *
     * @return Smallest Image
     */
    public String getSmallestUrl() {
        return smallUrl != null ? smallUrl : mediumUrl != null ? mediumUrl : largeUrl;
    }

    /**
     * Returns the appropriate resolution image depending on {@code minWidth} and whether the large image is a gif.
     *
     * @param minWidth Desired Image minimum width
     * @return {@link String} URL
     */
    public String getBestUrl(int minWidth) {
        String image = getLargeUrl();
        boolean isGif = false;

        if (image != null) {
            String mimeType = HttpUtil.resolveMimeType(null, HttpUtil.getFileExtension(image));
            isGif = mimeType != null && mimeType.contains("gif"); // checking content type
        }

        image = ((isGif || (minWidth >= 800)) ? getLargeUrl() : null);

        if (image == null && minWidth > 200) {
            image = getMediumUrl();
        }

        if (image == null) {
            image = getSmallUrl();
        }

        return image;
    }
}
