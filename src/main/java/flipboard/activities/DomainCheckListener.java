/*
 * Copies a domain row's checkbox state into its domain entry on each click.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

class DomainCheckListener implements View.OnClickListener {
    final MuteActivity$MuteListAdapter adapter;
    final MuteActivity$MuteListAdapter$Domain domain;
    final CheckBox checkBox;

    DomainCheckListener(MuteActivity$MuteListAdapter adapter, MuteActivity$MuteListAdapter$Domain domain, CheckBox checkbox) {
        super();
        this.adapter = adapter;
        this.domain = domain;
        checkBox = checkbox;
    }

    @Override
    public void onClick(View view) {
        // No changed flag is set here; MuteActivity's onPause instead scans every domain entry for
        // muted being false.
        domain.muted = checkBox.isChecked();
    }
}
