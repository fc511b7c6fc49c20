package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CreateMagazineFragment$$ViewInjector$2 extends DebouncingOnClickListener {
    final CreateMagazineFragment fragment;

    CreateMagazineFragment$$ViewInjector$2(CreateMagazineFragment createMagazineFragment) {
        this.fragment = createMagazineFragment;
    }

    @Override
    public final void doClick(View view) {
        this.fragment.visibilityToggle.setChecked(!this.fragment.visibilityToggle.isChecked());
    }
}
