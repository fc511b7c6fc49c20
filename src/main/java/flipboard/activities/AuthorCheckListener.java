/*
 * Copies a mute row's checkbox state into its author entry each time the checkbox is clicked.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

class AuthorCheckListener implements View.OnClickListener {
    final MuteActivity$MuteListAdapter adapter;
    final MuteActivity$MuteListAdapter$Author author;
    final CheckBox checkBox;

    AuthorCheckListener(MuteActivity$MuteListAdapter adapter, MuteActivity$MuteListAdapter$Author author, CheckBox checkbox) {
        super();
        this.adapter = adapter;
        this.author = author;
        checkBox = checkbox;
    }

    @Override
    public void onClick(View view) {
        author.muted = checkBox.isChecked();
        // Flags the entry so MuteActivity's onPause sends it; authors whose checkbox was never
        // clicked are skipped there.
        author.changed = true;
    }
}
