/*
 * Holds a group of FeedItems from JSON with its titles, metrics and render hints. getPageboxHints
 * finds the first hint whose type is a pagebox type, and samePage uses that hint's pageIndex to
 * decide whether two groups share a page. loadImageUrls gathers the remoteids of the items and
 * reports failure to the observer when there are none.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.Flap$TypedResultObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A group of FeedItems.
 */
public class SidebarGroup extends JsonSerializable {
	public String type;
	public String title;
	public String description;
	public String service;
	public List<FeedItem> items;
	public List<Metric> metrics;
	public List<SidebarGroup$RenderHints> renderHints;
	public String usageType;
	public String groupId;
	public boolean showInline;
	public String impressionValue;

	public void clearItems() {
		items.clear();
	}

	public SidebarGroup() {
		// Starts with an empty list, so clearItems and addItems work on a new group.
		items = new ArrayList<FeedItem>(10);
	}

	/**
	 * Hints with a null type, or with another type such as SIDEBAR, are skipped; the first hint
	 * that matches one of the twelve pagebox types wins, and null means none matched.
	 */
	public SidebarGroup$RenderHints getPageboxHints() {
		if (renderHints != null) {
			for (SidebarGroup$RenderHints hints : renderHints) {
				if (hints.type != null) {
					switch (hints.type) {
					case SidebarGroup$RenderHints.PAGEBOX_GRID:
					case SidebarGroup$RenderHints.PAGEBOX_LIST:
					case SidebarGroup$RenderHints.PAGEBOX_SUGGESTED_FOLLOW_PEOPLE:
					case SidebarGroup$RenderHints.PAGEBOX_SUGGESTED_FOLLOW_TOPICS:
					case SidebarGroup$RenderHints.PAGEBOX_SUGGESTED_FOLLOW_MAG_MAKERS:
					case SidebarGroup$RenderHints.PAGEBOX_SUGGESTED_FOLLOW_MAGAZINES:
					case SidebarGroup$RenderHints.PAGEBOX_EXPANDABLE:
					case SidebarGroup$RenderHints.PAGEBOX_CAROUSEL:
					case SidebarGroup$RenderHints.PAGEBOX_CREATE_ACCOUNT:
					case SidebarGroup$RenderHints.PAGEBOX_ADD_SERVICE:
					case SidebarGroup$RenderHints.PAGEBOX_FIND_FRIENDS:
					case SidebarGroup$RenderHints.PAGEBOX_COMPLETE_PROFILE:
						return hints;
					}
				}
			}
		}
		return null;
	}

	public boolean hasItems() {
		return items != null && !items.isEmpty();
	}

	public List<FeedItem> getItems() {
		return items;
	}

	/**
	 * Appends to the current list, so items must not have been set to null.
	 */
	public void addItems(List<FeedItem> items) {
		this.items.addAll(items);
	}

	public void setImpressionValue(String impressionValue) {
		this.impressionValue = impressionValue;
	}

	/**
	 * Failure is reported when items is null or when no item has a remoteid.
	 */
	public void loadImageUrls(Flap$TypedResultObserver<LinkedHashMap<String, RecentImage>> observer) {
		if (items != null) {
			List<String> itemsWithRemoteid = new ArrayList<>(items.size());
			for (FeedItem item : items) {
				if (item.remoteid != null) {
					itemsWithRemoteid.add(item.remoteid);
				}
			}
			if (itemsWithRemoteid.isEmpty()) {
				notifyFailureObserver(observer);
			}
		} else {
			notifyFailureObserver(observer);
		}
	}

	/**
	 * A null observer is ignored, so callers may pass null.
	 */
	void notifyFailureObserver(Flap$TypedResultObserver<LinkedHashMap<String, RecentImage>> observer) {
		if (observer != null) {
			observer.notifyFailure("No items");
		}
	}

	/**
	 * Two groups that both have pagebox hints match on pageIndex. Two groups that both lack them
	 * also match, because both lookups return null. If only one of them has hints, they do not
	 * match, and a null argument never matches.
	 */
	public boolean samePage(SidebarGroup otherSidebarGroup) {
		if (otherSidebarGroup != null) {
			SidebarGroup$RenderHints thisPageboxHints = getPageboxHints();
			SidebarGroup$RenderHints otherPageboxHints = otherSidebarGroup.getPageboxHints();
			if (thisPageboxHints != null && otherPageboxHints != null) {
				return getPageboxHints().pageIndex == otherSidebarGroup.getPageboxHints().pageIndex;
			}

			// Did they both return null?
			return thisPageboxHints == otherPageboxHints;
		}

		return false;
	}
}
