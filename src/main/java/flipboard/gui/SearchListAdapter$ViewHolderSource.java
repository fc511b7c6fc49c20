/*
 * Caches the icon, title and description views of a source-style row.
 */
package flipboard.gui;

class SearchListAdapter$ViewHolderSource {
    FLImageView image;
    FLLabelTextView title;
    FLLabelTextView description;
}
