/*
 * Holds the views of one contributors-list row together with the Commentary currently bound to it.
 * Header rows fill only nameView. The byte-argument constructor only forwards to the private one.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.model.Commentary;

class ContributorsDialog$Holder {
    public FLImageView avatarView;
    public Commentary commentary;
    final ContributorsDialog dialog;
    public FLTextIntf nameView;
    public View removeButton;
    public FLTextIntf usernameView;

    private ContributorsDialog$Holder(ContributorsDialog dialog) {
        this.dialog = dialog;
    }

    ContributorsDialog$Holder(ContributorsDialog dialog, byte marker) {
        this(dialog);
    }
}
