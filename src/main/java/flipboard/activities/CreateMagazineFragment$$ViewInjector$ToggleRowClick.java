/*
 * Lets a tap anywhere on the visibility row flip the visibility toggle, by setting it to the
 * opposite of its current checked state.
 */
package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CreateMagazineFragment$$ViewInjector$ToggleRowClick extends DebouncingOnClickListener {
    final CreateMagazineFragment fragment;

    CreateMagazineFragment$$ViewInjector$ToggleRowClick(CreateMagazineFragment createMagazineFragment) {
        this.fragment = createMagazineFragment;
    }

    @Override
    public final void doClick(View view) {
        this.fragment.visibilityToggle.setChecked(!this.fragment.visibilityToggle.isChecked());
    }
}
