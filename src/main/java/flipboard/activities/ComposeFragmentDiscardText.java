/*
 * Resets the compose screen: the text view is looked up on the calling thread, then a main-thread
 * task clears the text and the fragment's share state.
 */
package flipboard.activities;

import android.view.View;
import android.widget.TextView;

import flipboard.app.R;

class ComposeFragmentDiscardText implements Runnable {
    final ComposeFragment fragment;

    ComposeFragmentDiscardText(ComposeFragment composeFragment) {
        this.fragment = composeFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        final ComposeFragment composeFragment = this.fragment;
        View view = this.fragment.getView();
        final TextView textView = (TextView) view.findViewById(R.id.compose_text);
        composeFragment.flipboardManager.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Clearing userEdited and nulling shareTargets and sharedLink drops any reserved
                // photo link along with the text, so the reference row redrawn next shows no link.
                textView.setText("");
                composeFragment.userEdited = false;
                composeFragment.shareTargets = null;
                composeFragment.sharedLink = null;
                composeFragment.updateReferenceViews(composeFragment.getView());
            }
        });
    }
}
