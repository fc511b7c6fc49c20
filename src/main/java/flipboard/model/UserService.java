/*
 * Holds one account the user has linked to a service, parsed from JSON. equals compares the
 * identity and profile fields, and hashCode is built from fields that equals also compares. The
 * profile image helpers create an Image on demand and read or write it.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.util.JavaUtil;

import java.util.List;

public class UserService extends JsonSerializable {
	public String userid;
	public String service;
	public String remoteid;
	public String unreadRemoteid;
	public String name;
	public String email;
	public String screenname;
	public Image profileImage;
	public String description;
	public String profileURL;
	public FeedSection profileSection;
	public String subsectionPageKey;
	/**
	 * Defaults to true unless the data sets it.
	 */
	public boolean allowedToSubscribe = true;
	public boolean isNew;
	public List<UserService$Cookie> cookies;
	public boolean confirmedEmail;
	public String subscriptionLevel;
	public String subscriptionLevelDisplayName;
	public String profileRemoteid;

	@Override
	public boolean equals(Object o) {
		// Compares thirteen nullable fields through JavaUtil.equalsNullSafe plus two booleans;
		// profileSection, subsectionPageKey, isNew and cookies play no part. profileImage equality
		// depends on Image's own equals.
		if (o instanceof UserService) {
			UserService usOther = (UserService) o;
			return JavaUtil.equalsNullSafe(email, usOther.email)
					&& JavaUtil.equalsNullSafe(profileImage, usOther.profileImage) && JavaUtil.equalsNullSafe(name, usOther.name)
					&& JavaUtil.equalsNullSafe(profileURL, usOther.profileURL) && JavaUtil.equalsNullSafe(remoteid, usOther.remoteid)
					&& JavaUtil.equalsNullSafe(description, usOther.description) && JavaUtil.equalsNullSafe(screenname, usOther.screenname)
					&& JavaUtil.equalsNullSafe(service, usOther.service) && JavaUtil.equalsNullSafe(unreadRemoteid, usOther.unreadRemoteid)
					&& JavaUtil.equalsNullSafe(userid, usOther.userid) && JavaUtil.equalsNullSafe(subscriptionLevel, usOther.subscriptionLevel)
					&& JavaUtil.equalsNullSafe(subscriptionLevelDisplayName, usOther.subscriptionLevelDisplayName) && JavaUtil.equalsNullSafe(profileRemoteid, usOther.profileRemoteid)
					&& allowedToSubscribe == usOther.allowedToSubscribe && confirmedEmail == usOther.confirmedEmail;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Starts at 183 and, for each field, multiplies by 61 and adds that field's hash, with
		// null counting as 0; int overflow just wraps around. description is left out, which keeps
		// equal objects hashing equally, since every field used here is also compared in equals.
		int hash = 183 + (email != null ? email.hashCode() : 0);
		hash = hash * 61 + (name != null ? name.hashCode() : 0);
		hash = hash * 61 + (profileURL != null ? profileURL.hashCode() : 0);
		hash = hash * 61 + (remoteid != null ? remoteid.hashCode() : 0);
		hash = hash * 61 + (screenname != null ? screenname.hashCode() : 0);
		hash = hash * 61 + (service != null ? service.hashCode() : 0);
		hash = hash * 61 + (unreadRemoteid != null ? unreadRemoteid.hashCode() : 0);
		hash = hash * 61 + (userid != null ? userid.hashCode() : 0);
		hash = hash * 61 + (confirmedEmail ? 1: 0);
		hash = hash * 61 + (subscriptionLevel != null ? subscriptionLevel.hashCode() : 0);
		hash = hash * 61 + (subscriptionLevelDisplayName != null ? subscriptionLevelDisplayName.hashCode() : 0);
		hash = hash * 61 + (profileRemoteid != null ? profileRemoteid.hashCode() : 0);
		hash = hash * 61 + (profileImage != null ? profileImage.hashCode() : 0);
		hash = hash * 61 + (allowedToSubscribe ? 1 : 0);
		return hash;
	}

	public UserService() {

	}

	public String getProfileImage() {
		return profileImage != null ? profileImage.getImage() : null;
	}

	/**
	 * Creates an Image if there is none and sets only its smallURL.
	 */
	public void setProfileImage(String image) {
		if (profileImage == null) {
			profileImage = new Image();
		}
		profileImage.smallURL = image;
	}
}
