/*
 * Holds a section entry parsed from JSON with ids, titles, images and display flags. Through
 * PreserveUnknownElements it keeps fields this class does not declare in _more, so they can be
 * read back and set again later.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class TocSection extends JsonSerializable implements PreserveUnknownElements {

	public static final int PROMINENCE_HIGH_DENSITY = 1;
	public static final int PROMINENCE_LOW_DENSITY = 2;
	/**
	 * 1000 * 60 * 60 * 24 * 7 = 604800000 milliseconds, which is seven days; the 1000l literal
	 * makes the whole product a long.
	 */
	public static final long MAX_TIME_SINCE_UPDATE = 1000l * 60 * 60 * 24 * 7;

	public String title;
	public String feedType;
	public boolean isLibrarySection;
	public String type;
	public String userid;
	public String service;
	public String remoteid;
	public String unreadRemoteid;
	public String sectionTitle;
	public String description;
	public String authorDisplayName;
	public Image image;
	public Image brick;
	public String imageURL;
	public String magazineTarget;
	public boolean _private;
	public boolean isFollowingAuthor;
	public String prominenceOverrideType;
	public boolean enumerated;
	public boolean showLogotypeImage;
	public long lastUpdated;

	public FLObject _more;

	public TocSection() {

	}

	/**
	 * Creates an Image if there is none and sets only its mediumURL; imageURL stays as it was, so
	 * getImage still returns imageURL when that is set.
	 */
	public void setImage(String url) {
		if (image == null) {
			image = new Image();
		}
		image.mediumURL = url;
	}

	/**
	 * Returns imageURL first, then the Image's own choice, and null when neither exists.
	 */
	public String getImage() {
		return imageURL != null ? imageURL : image != null ? image.getImage() : null;
	}

	@Override
	public FLObject getUnknownElements() {
		return _more;
	}

	@Override
	public void setUnknownElements(FLObject unknownFields) {
		_more = unknownFields;
	}
}
