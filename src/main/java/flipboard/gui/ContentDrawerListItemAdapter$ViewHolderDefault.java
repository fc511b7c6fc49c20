/*
 * Holds references to one default row's avatar, icon, texts, menu button, containers and status
 * icon, with no behavior of its own.
 */
package flipboard.gui;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

class ContentDrawerListItemAdapter$ViewHolderDefault {
    FLImageView avatar;
    FLImageView icon;
    ImageButton menuButton;
    FLTextIntf detail;
    FLTextIntf subtitle;
    FLTextIntf title;
    ViewGroup leftContainer;
    ViewGroup rightContainer;
    ImageView statusIcon;
    FLTextIntf timestamp;
}
