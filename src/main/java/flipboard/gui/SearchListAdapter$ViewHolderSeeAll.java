/*
 * Caches the single label view of a see-all or collapsed row.
 */
package flipboard.gui;

class SearchListAdapter$ViewHolderSeeAll {
    FLLabelTextView label;
}
