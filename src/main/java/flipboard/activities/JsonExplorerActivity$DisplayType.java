/*
 * Which screen a JSON explorer launch shows, carried as an intent extra.
 */
package flipboard.activities;

public enum JsonExplorerActivity$DisplayType {
    ITEM,
    SECTION,
    ALL_SECTIONS,
    TOP
}
