/*
 * Enum with three values: none and two kinds of toast.
 */
package flipboard.gui.section;

public enum SectionFragment$FLipHintType {
    none,
    flipToast,
    flipOrTapToast;
}
