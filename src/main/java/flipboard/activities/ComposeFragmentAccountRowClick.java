/*
 * Click handler for the compose screen's account row: each click asks the owning fragment to open
 * its account chooser.
 */
package flipboard.activities;

import android.view.View;

class ComposeFragmentAccountRowClick implements View.OnClickListener {
    final ComposeFragment fragment;

    ComposeFragmentAccountRowClick(ComposeFragment composeFragment) {
        this.fragment = composeFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.openAccountChooser();
    }
}
