/*
 * Caches the image and text views of a magazine search result row.
 */
package flipboard.gui;

class SearchListAdapter$ViewHolderMagazine {
    FLTextView description;
    FLLabelTextView author;
    FLLabelTextView metrics;
    FLLabelTextView title;
    FLImageView image;
}
