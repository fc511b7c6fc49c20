/*
 * Holds only a title text reference; it has no behavior.
 */
package flipboard.gui;

class ContentDrawerListItemAdapter$ViewHolderSearchResultSubHeader {
    FLTextIntf title;
}
