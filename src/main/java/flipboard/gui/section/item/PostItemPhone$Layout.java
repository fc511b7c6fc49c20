/*
 * Lists five layout options, from NO_IMAGE to FULL_BLEED.
 */
package flipboard.gui.section.item;

public enum PostItemPhone$Layout {
    NO_IMAGE,
    IMAGE_RIGHT,
    IMAGE_RIGHT_FULL_HEIGHT,
    IMAGE_TOP,
    FULL_BLEED,
}
