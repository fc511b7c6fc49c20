/*
 * Holds icon, thumbnail, title and message references; no behavior.
 */
package flipboard.gui;

class ContentDrawerListItemAdapter$ViewHolderNotification {
    FLImageView icon;
    FLTextIntf message;
    FLImageView thumbnail;
    FLTextIntf title;
}
