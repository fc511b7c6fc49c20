/*
 * Holds an icon and title reference; it has no behavior.
 */
package flipboard.gui;

class ContentDrawerListItemAdapter$ViewHolderSearchResultHeader {
    FLImageView icon;
    FLTextIntf title;
}
