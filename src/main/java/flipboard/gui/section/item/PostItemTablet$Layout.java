/*
 * Five ways of arranging a tablet post; PostItemTablet.onMeasure picks one per pass.
 */
package flipboard.gui.section.item;

enum PostItemTablet$Layout {
    NO_IMAGE,
    IMAGE_RIGHT,
    IMAGE_RIGHT_FULL_HEIGHT,
    IMAGE_TOP,
    FULL_BLEED
}
