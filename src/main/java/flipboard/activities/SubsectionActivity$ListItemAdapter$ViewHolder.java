/*
 * Caches one regular list row's views; the adapter keeps it as the row's tag so a recycled row is
 * refilled without new view lookups.
 */
package flipboard.activities;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;

class SubsectionActivity$ListItemAdapter$ViewHolder {
    final SubsectionActivity$ListItemAdapter owner;
    FLTextIntf title;
    FLTextIntf titleSuffix;
    FLTextIntf description;
    FLImageView image;
    FLTextIntf badge;

    SubsectionActivity$ListItemAdapter$ViewHolder(SubsectionActivity$ListItemAdapter owner) {
        this.owner = owner;
    }
}
