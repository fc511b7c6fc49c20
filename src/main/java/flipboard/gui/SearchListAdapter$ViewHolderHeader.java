/*
 * Caches the title and optional icon views of a search header row.
 */
package flipboard.gui;

class SearchListAdapter$ViewHolderHeader {
    FLTextIntf title;
    FLImageView icon;
}
