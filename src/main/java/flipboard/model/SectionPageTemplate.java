/*
 * Describes one page layout template parsed from JSON: rectangles in fractions of the page, size
 * limits in dp, and flags for when it may be used. isValid checks that every rectangle fits on the
 * page, and the other methods pick the area list or first-page eligibility by orientation.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class SectionPageTemplate extends JsonSerializable {
	public String name;
	public String description;
	public List<SectionPageTemplate$Area> areas;
	public List<SectionPageTemplate$Area> areasLandscape;
	public List<String> types;
	public float maxFrequency;
	public int minWidthDp;
	public int minHeightDp;
	/**
	 * Starts at Integer.MAX_VALUE so a template whose data gives no maximum has no upper width
	 * limit; maxHeightDp works the same way.
	 */
	public int maxWidthDp = Integer.MAX_VALUE;
	public int maxHeightDp = Integer.MAX_VALUE;
	public boolean tweetlist;
	public boolean allowedAsFirstPage;
	public boolean allowedAsFirstPageForPriorityOrdered;
	public boolean dontUseNormally;

	public SectionPageTemplate() {
	}

	/**
	 * A null list is invalid but an empty one is valid; each area needs positive size and must
	 * stay within 0..1, so x=0.6 with width=0.5 reaches 1.1 and fails.
	 */
	public boolean isValid() {
		if (areas != null) {
			for (SectionPageTemplate$Area area : areas) {
				if (area.height <= 0 ||
						area.width <= 0 ||
						area.x < 0 ||
						area.x + area.width > 1 ||
						area.y < 0 ||
						area.y + area.height > 1) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Needs areas to be non-null, which isValid checks first.
	 */
	public int getNumberOfItems() {
		return areas.size();
	}

	public List<SectionPageTemplate$Area> getAreas(boolean orientationLandscape) {
		return !orientationLandscape && areasLandscape != null ? areasLandscape : areas;
	}

	/**
	 * allowedAsFirstPageForPriorityOrdered allows the template in either orientation;
	 * allowedAsFirstPage allows it only when not landscape.
	 */
	public boolean isAllowedAsFirstPage(boolean orientationLandscape) {
		return (allowedAsFirstPage && !orientationLandscape) || allowedAsFirstPageForPriorityOrdered;
	}
}
