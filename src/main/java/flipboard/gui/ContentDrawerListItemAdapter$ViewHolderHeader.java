/*
 * Holds only a title text reference; it has no behavior.
 */
package flipboard.gui;

class ContentDrawerListItemAdapter$ViewHolderHeader {
    FLTextIntf title;
}
