package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * A section that a new user's home feed starts with, by locale (firstLaunchFeedDirect.json).
 */
public class DefaultSectionInfo extends JsonSerializable {
    public String title;
    public String remoteid;
    public String imageURL;
}
