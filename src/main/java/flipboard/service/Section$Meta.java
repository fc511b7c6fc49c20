package flipboard.service;

import flipboard.json.JsonSerializable;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;

// What the server tells of a section beside its descriptor; kept in the section's "metaData" column.
public class Section$Meta extends JsonSerializable {
    public boolean isPlaceHolder;
    public Section$MagazineVisibility magazineVisibility;
    public FeedSectionLink profileSectionLink;
    public Image profileBackgroundImage;
    public String partnerId;
    public String noItemsText;
    public String ecommerceCheckoutURL;
    transient boolean modified;
}
