/*
 * Holds rendering hints for a SidebarGroup, parsed from JSON. The type strings listed here are
 * what SidebarGroup.getPageboxHints matches against, and pageIndex is what SidebarGroup.samePage
 * compares.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.Arrays;
import java.util.List;

public class SidebarGroup$RenderHints extends JsonSerializable {
	public static final String PAGEBOX_GRID = "pageboxGrid";
	public static final String PAGEBOX_LIST = "pageboxList";
	public static final String PAGEBOX_SUGGESTED_FOLLOW_PEOPLE = "pageboxSuggestedFollows";
	public static final String PAGEBOX_SUGGESTED_FOLLOW_TOPICS = "recommendedTopics";
	public static final String PAGEBOX_SUGGESTED_FOLLOW_MAG_MAKERS = "recommendedMagmakers";
	public static final String PAGEBOX_SUGGESTED_FOLLOW_MAGAZINES = "recommendedMagazines";
	public static final String PAGEBOX_EXPANDABLE = "pageboxExpandable";
	public static final String PAGEBOX_CAROUSEL = "pageboxCarousel";

	public static final String PAGEBOX_CREATE_ACCOUNT = "pageboxCreateAccount";
	public static final String PAGEBOX_ADD_SERVICE = "pageboxAddService";
	public static final String PAGEBOX_FIND_FRIENDS = "pageboxFindFriends";
	public static final String PAGEBOX_COMPLETE_PROFILE = "pageboxCompleteProfile";

	/**
	 * The four account-related pagebox types; Arrays.asList gives a fixed-size list, so adding or
	 * removing throws UnsupportedOperationException.
	 */
	public static final List<String> EDU_MODULES = Arrays.asList(PAGEBOX_ADD_SERVICE, PAGEBOX_CREATE_ACCOUNT, PAGEBOX_FIND_FRIENDS, PAGEBOX_COMPLETE_PROFILE);

	/**
	 * Not one of the pagebox types, so a hint of this type is never returned by getPageboxHints.
	 */
	public static final String SIDEBAR = "sidebar";

	public String type;
	public int pageIndex;
	public boolean showImages;
	/**
	 * A nested hint of the same class, so hints can form a chain through this field.
	 */
	public SidebarGroup$RenderHints expandedGroupRenderHint;
	public String expandedGroupTitle;
	public boolean showFollowButton;
	public String backgroundColor;
	public String textColor;
	public String titleColor;
	public String highlightedColor;
	public String dividerColor;
	public Image backgroundImage;
	public Image logoImage;
	public String style;
	public boolean alwaysShowMore;
}
