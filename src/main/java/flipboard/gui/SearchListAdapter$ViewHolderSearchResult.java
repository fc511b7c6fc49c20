/*
 * Caches the views of a third-party search result row for reuse.
 */
package flipboard.gui;

class SearchListAdapter$ViewHolderSearchResult {
    FLImageView image;
    FLTextIntf title;
    FLTextIntf description;
    FLTextIntf suffix;
    FLImageView verifiedIcon;
}
