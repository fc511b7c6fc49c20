/*
 * One rectangle of a SectionPageTemplate with the item types it accepts; the getters return the
 * stored geometry or swap its axes, depending on orientation.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/** Page layout is described in relative frame-space: total width is 1, total height is 1. */
public class SectionPageTemplate$Area extends JsonSerializable {
	/** Relative coordinates (0..1). */
	public float x;
	/** Relative coordinates (0..1). */
	public float y;
	/** Width relative coordinates (0..1). */
	public float width;
	/** Height relative coordinates (0..1). */
	public float height;
	/** Allowed types for the item. */
	public List<String> allowedTypes;
	public boolean landscapeArea;
	public boolean fullBleedPortrait;
	public boolean fullBleedLandscape;

	public SectionPageTemplate$Area() {
	}

	/**
	 * In landscape, or with landscapeArea set, stored values come back as they are; otherwise the
	 * axes swap, so x=0.2, y=0.5, width=0.3, height=0.5 gives getX 0.5, getY 0.2, getWidth 0.5 and
	 * getHeight 0.3.
	 */
	public float getWidth(boolean landscape) {
		return landscape || landscapeArea ? width : height;
	}

	public float getHeight(boolean landscape) {
		return landscape || landscapeArea ? height : width;
	}

	public float getX(boolean orientationLandscape) {
		return orientationLandscape || landscapeArea ? x : y;
	}

	public float getY(boolean landscape) {
		return landscape || landscapeArea ? y : x;
	}
}
