package flipboard.activities;

import android.view.View;

class ComposeFragmentClosure2 implements View.OnClickListener {
    final ComposeFragment fragment;

    ComposeFragmentClosure2(ComposeFragment composeFragment) {
        this.fragment = composeFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.openAccountChooser();
    }
}
