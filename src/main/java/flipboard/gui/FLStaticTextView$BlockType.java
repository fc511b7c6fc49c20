/*
 * Names two corner positions, top right and bottom right, as constants.
 */
package flipboard.gui;

public enum FLStaticTextView$BlockType {
        TOP_RIGHT,
        BOTTOM_RIGHT
    }
