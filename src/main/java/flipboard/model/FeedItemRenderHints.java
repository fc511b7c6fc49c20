/*
 * JSON-mapped render hints for an item header: an optional image and a background colour string
 * that starts as "000000".
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class FeedItemRenderHints extends JsonSerializable {
    public static final int HEADER_COLOR_DEFAULT = 0xff000000;

    public Image headerImage;

    public String headerBackgroundColor;

    { // initialization
        headerBackgroundColor = "000000";
    }
}
