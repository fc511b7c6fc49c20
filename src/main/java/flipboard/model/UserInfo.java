/*
 * Holds a user reply that may wrap a second UserInfo; get returns the wrapped one when present,
 * otherwise this object.
 */
package flipboard.model;

import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;

import java.util.ArrayList;
import java.util.List;

public class UserInfo extends FlapObjectResult {
	public boolean hasToc = true;
	public int userid;
	public String name;
	public List<UserState$State> states;
	public FLObject experiments;
	public List<UserService> myServices;
	public List<UserService> myReadLaterServices;
	public UserInfo userInfo;
	public List<Magazine> magazines;

	public UserInfo() {
	}

	public UserInfo get() {
		return userInfo != null ? userInfo : this;
	}

	public boolean empty() {
		UserInfo info = get();
		return info.states == null || info.states.size() == 0;
	}

	/**
	 * Unlike empty, this reads the wrapped userInfo directly, so that field must be set and hold
	 * at least one state; only the first state gets the pages.
	 */
	public void applySectionPages(List<List<FLObject>> pages) {
		userInfo.states.get(0).applySectionPages(pages);
	}

	public void applyMagazines(List<List<FLObject>> pages) {
		userInfo.magazines = new ArrayList<Magazine>();
		for (List<FLObject> page : pages) {
			userInfo.magazines.addAll(JsonSerializationWrapper.readList(JsonSerializationWrapper.toJson(page), new TypeDescriptor<List<Magazine>>() {
			}));
		}
	}
}
