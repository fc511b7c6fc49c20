/*
 * Models an ad: its type, placement, tracking URLs and values, a feed item, image assets with
 * tappable hot spots, buttons and video info. isValid and isNative classify the ad from ad_type
 * alone. getBestAssetToDisplay picks an asset by comparing how much each must scale to cover the
 * container, and asks Asset.isSafeToCrop whether the overflow stays inside that asset's safe zone.
 * Callers stamp page and time through the setters, and isExpired measures age from that stamp.
 * Asset maps hot spots to screen rectangles with the same centered cover scale, and MetricValues
 * maps video playback positions to impression strings and can go into an Android Parcel.
 */
package flipboard.model;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import flipboard.json.JsonSerializable;

import java.util.List;

public class Ad extends JsonSerializable {

    public static final String TYPE_NATIVE_AD = "native";
    public static final String TYPE_FACEBOOK_NATIVE_AD = "native_facebook";
    public static final String TYPE_NO_AD = "no-ad";

    public String ad_type;
    public String placement_id; // for Facebook ads

    public int min_pages_before_shown = -1;
    public int min_items_before_shown;

    public List<String> impression_tracking_urls;
    public String impression_value;

    public FeedItem item;

    public static final Asset EMPTY_ASSET = new Asset();

    public List<Asset> assets;

    public String click_value;
    public List<String> click_tracking_urls;

    public ButtonInfo button_info;

    public VideoInfo video_info;

    public AdNativeImpressionValues metric_values;

    /**
     * Client-side state set through setPage and setTime rather than from the ad fields; isExpired
     * reads time.
     */
    private transient long time;
    private transient int page;

    public boolean isValid() {
        // A Facebook native ad is valid only with a placement_id; any other non-null type passes,
        // including "no-ad" and unknown strings.
        return ad_type != null && (!ad_type.equals(TYPE_FACEBOOK_NATIVE_AD) || placement_id != null);
    }

    public boolean isNative() {
        return ad_type != null && (ad_type.equals(TYPE_NATIVE_AD) || ad_type.equals(TYPE_FACEBOOK_NATIVE_AD));
    }

    public ButtonInfo getButtonInfo() {
        return button_info;
    }

    /**
     * Each asset is scaled to cover the container, and the safe asset with the smallest such scale
     * wins; ties keep the earlier asset. Example: container 300x200 (aspect 1.5) and asset 600x300
     * (aspect 2.0) fit height at 0.667, giving 400x200 with 100px of width overflow, which is safe
     * only when safe_zone is at least 75. If no asset is safe, the smallest-scale asset is
     * returned when allowUnsafe is true, else null. Null assets or a non-positive container size
     * give null.
     */
    public Asset getBestAssetToDisplay(int containerWidth, int containerHeight, boolean allowUnsafe) {
        float bestScaleFactor = Float.MAX_VALUE;
        Asset bestAsset = null;
        float unsafeScaleFactor = Float.MAX_VALUE;
        Asset unsafeAsset = null;

        if (assets != null && containerWidth > 0 && containerHeight > 0) {
            for (Asset asset : assets) {
                float imageAspect = 1f * asset.width / asset.height;
                float containerAspect = 1f * containerWidth / containerHeight;
                float scaleFactor;
                if (imageAspect > containerAspect) {
                    // fit height
                    scaleFactor = (float) containerHeight / asset.height;
                } else {
                    // fit width
                    scaleFactor = (float) containerWidth / asset.width;
                }
                if (scaleFactor < bestScaleFactor && asset.isSafeToCrop(containerWidth, containerHeight, scaleFactor)) {
                    bestScaleFactor = scaleFactor;
                    bestAsset = asset;
                }
                // Tracked over every asset whatever its crop safety, so it serves as the
                // allowUnsafe fallback.
                if (scaleFactor < unsafeScaleFactor) {
                    unsafeScaleFactor = scaleFactor;
                    unsafeAsset = asset;
                }
            }
        }
        Asset bestAssetToDisplay = bestAsset;
        if (bestAssetToDisplay == null) {
            if (unsafeAsset != null && allowUnsafe) {
                bestAssetToDisplay = unsafeAsset;
            } else {
                bestAssetToDisplay = null;
            }
        }
        return bestAssetToDisplay;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * The limit is 600000 ms. A time of 0 or less, as when it was never set, never expires.
     * Example: time 1000 and now 601000 differ by exactly 600000, which counts as expired.
     */
    public boolean isExpired(long now) {
        return time > 0 && now - time >= 10*60*1000; // remove the ad after 10min
    }

    public static class Asset extends JsonSerializable {
        public String url;
        public int width;
        public int height;

        public int safe_zone;

        public List<HotSpot> hot_spots;

        /**
         * return a scaleFactor to multiply the image width/height to get the size it will be on screen
         *
         * @param maxWidth  maximum screen width available for the image
         * @param maxHeight maximum screen height available for the image
         * @return the factor to multiply the assets x,y,width and height to get the screen dimensions
         */
        public float getScaleFactor(int maxWidth, int maxHeight) {
            // image aspect ratio
            float imageAspect = 1f * width / height;
            float scaleFactor;
            // display aspect ratio
            float displayAspect = 1f * maxWidth / maxHeight;
            // Picks the axis that makes the image cover the area, as getBestAssetToDisplay does; a
            // 400x400 image in 300x200 fits width at 0.75 and overflows by 75 vertically.
            if (imageAspect > displayAspect) {
                // fit height
                scaleFactor = (float) maxHeight / height;
            } else {
                // fit width
                scaleFactor = (float) maxWidth / width;
            }
            return scaleFactor;
        }

        /**
         * Assumes the scaled image is centered in the maxWidth x maxHeight area, so each point is
         * placed relative to the image center. Example: a 600x300 asset at scale 0.667 in 300x200
         * with a 60x30 hot spot at (300,150) gives left 150, top 100, right 190, bottom 120.
         */
        public RectF getHotspotScreenRectF(HotSpot hotSpot, float scaleFactor, int maxWidth, int maxHeight) {
            float x = maxWidth / 2f + ((float)hotSpot.x - width / 2f) * scaleFactor;
            float y = maxHeight / 2f + ((float)hotSpot.y - height / 2f) * scaleFactor;
            float w = hotSpot.width * scaleFactor;
            float h = hotSpot.height * scaleFactor;
            return new RectF(x, y, x + w, y + h);
        }

        /**
         * Overflow on each axis may be at most twice the scaled safe_zone, one margin per side. An
         * axis where the image is smaller than the container gives a negative difference and
         * passes.
         */
        final boolean isSafeToCrop(int containerWidth, int containerHeight, float scale) {
            float safePadding = safe_zone * scale * 2;
            float widthDiff = (width * scale) - containerWidth;
            float heightDiff = (height * scale) - containerHeight;
            return widthDiff <= safePadding && heightDiff <= safePadding;
        }
    }

    /**
     * getColor uses Color.parseColor, which throws IllegalArgumentException on a string it cannot
     * read; the initializer gives black unless the field is replaced.
     */
    public static class Button extends JsonSerializable {
        public String text;
        public String click_url;
        public String icon_url;
        public String click_value;
        public boolean video_supported;
        public String color = "#000000";

        public int getColor() {
            return Color.parseColor(color);
        }
    }

    public static class ButtonInfo extends JsonSerializable {
        public List<Button> buttons;
        public boolean disable_gradient;
    }

    public static class HotSpot extends JsonSerializable {
        public String id;
        public int x;
        public int y;
        public int width;
        public int height;

        public String click_url;
        public String click_url_browser_safe;
        public String click_value;
        public boolean video_supported;
    }

    public static class MetricValues extends JsonSerializable implements Parcelable {
        /* video ads */
        public String playback_percent_0;
        public String playback_percent_25;
        public String playback_percent_50;
        public String playback_percent_75;
        public String playback_percent_100;
        public String playback_duration;

        /**
         * Accepts a quartile index 0 to 4 or a percentage 0, 25, 50, 75 or 100, so 2 and 50 both
         * give playback_percent_50; any other value throws RuntimeException. The result is null
         * when that field was never set.
         */
        public String getImpressionForPosition(int playbackPosition) {
            String impression = null;
            switch (playbackPosition) {
                case 0:
                    impression = playback_percent_0;
                    break;
                case 1:
                case 25:
                    impression = playback_percent_25;
                    break;
                case 2:
                case 50:
                    impression = playback_percent_50;
                    break;
                case 3:
                case 75:
                    impression = playback_percent_75;
                    break;
                case 4:
                case 100:
                    impression = playback_percent_100;
                    break;
                default:
                    throw new RuntimeException("Unsupported playback_percent");
            }
            return impression;
        }

        // android Parcelable stuff from here out (fields must be in the same order as fields above)
        @Override
        public int describeContents() {
            // Returns 0 because the parcel carries only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The writes follow the order in which the Parcel constructor reads; changing one side
            // alone would shift every value.
            parcel.writeString(playback_percent_0);
            parcel.writeString(playback_percent_25);
            parcel.writeString(playback_percent_50);
            parcel.writeString(playback_percent_75);
            parcel.writeString(playback_percent_100);
            parcel.writeString(playback_duration);
        }

        public static final Parcelable.Creator<MetricValues> CREATOR
                = new Parcelable.Creator<MetricValues>() {
            @Override
            public MetricValues createFromParcel(Parcel in) {
                return new MetricValues(in);
            }

            @Override
            public MetricValues[] newArray(int size) {
                return new MetricValues[size];
            }
        };

        MetricValues(Parcel in) {
            playback_percent_0 = in.readString();
            playback_percent_25 = in.readString();
            playback_percent_50 = in.readString();
            playback_percent_75 = in.readString();
            playback_percent_100 = in.readString();
            playback_duration = in.readString();
        }

        /**
         * Needed because declaring the Parcel constructor removes Java's implicit no-argument one.
         */
        public MetricValues() {
        }
    }

    public static class VideoInfo extends JsonSerializable {
        public String url;
        public MetricValues metric_values;
    }

}
