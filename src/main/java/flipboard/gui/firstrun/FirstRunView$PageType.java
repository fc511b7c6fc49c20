/*
 * Names the two kinds of first-run page: the cover and category selection.
 */
package flipboard.gui.firstrun;

public enum FirstRunView$PageType {
    cover,
    category_selector
}
