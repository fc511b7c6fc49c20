/*
 * Selects one of two root screen styles, TAB or TOC.
 */
package flipboard.service;

public enum FlipboardManager$RootScreenStyle {
    TAB, TOC
}
