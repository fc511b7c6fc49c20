/*
 * Caches a list row's icon, title and subtitle views for reuse.
 */
package flipboard.activities;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;

class JsonExplorerActivity$ViewHolder {
    FLImageView icon;
    FLTextIntf title;
    FLTextIntf subtitle;
}
