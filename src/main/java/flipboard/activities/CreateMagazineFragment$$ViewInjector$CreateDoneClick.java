/*
 * Handles the done button of the magazine form in one of two modes, chosen by isEditing. When
 * editing, it copies title, description and visibility from the form into the fragment's existing
 * Magazine, updates the user's copy, sends an edit request and shows a saving dialog tagged
 * editing_magazine. Otherwise it sends a create request built from the same fields and shows a
 * dialog tagged creating_magazine. The observer tasks later look the dialog up by that tag to
 * dismiss it.
 */
package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.Magazine;
import flipboard.service.Flap$CreateMagazineRequest;
import flipboard.service.Flap$EditMagazineRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section$MagazineVisibility;
import flipboard.service.User;

/**
 * Extends the debouncing listener, so quick repeated taps do not submit the form twice.
 */
final class CreateMagazineFragment$$ViewInjector$CreateDoneClick extends DebouncingOnClickListener {
    final CreateMagazineFragment fragment;

    CreateMagazineFragment$$ViewInjector$CreateDoneClick(CreateMagazineFragment createMagazineFragment) {
        this.fragment = createMagazineFragment;
    }

    @Override
    public final void doClick(View view) {
        String description;
        CreateMagazineFragment createMagazineFragment = this.fragment;
        if (createMagazineFragment.isEditing) {
            CreateMagazineFragment$EditObserver observer = new CreateMagazineFragment$EditObserver(createMagazineFragment);
            Magazine magazine = createMagazineFragment.magazine;
            magazine.title = String.valueOf(createMagazineFragment.titleEditText.getText());
            magazine.description = String.valueOf(createMagazineFragment.descriptionEditText.getText());
            // Checked maps to a public magazine and unchecked to a private one. The create branch
            // uses the same rule.
            magazine.magazineVisibility = createMagazineFragment.visibilityToggle.isChecked() ? Section$MagazineVisibility.publicMagazine : Section$MagazineVisibility.privateMagazine;
            User user = createMagazineFragment.flipboardManager.user;
            // The local user copy is changed before the request is sent, so it holds the new
            // values even while the request is pending or if it fails.
            user.updateMagazine(magazine);
            new Flap$EditMagazineRequest(user.manager, user).edit(magazine.magazineTarget, magazine.magazineVisibility, magazine.title, magazine.description, magazine.magazineCategory, observer);
            FLProgressDialogFragment progressDialog = new FLProgressDialogFragment();
            progressDialog.setTitle(R.string.saving_magazine);
            progressDialog.listener = new CreateMagazineFragment$EditProgressListener(createMagazineFragment);
            // This tag must match the one the edit observer's tasks look up, or they cannot find
            // and dismiss the dialog.
            progressDialog.show(createMagazineFragment.getFragmentManager(), "editing_magazine");
            return;
        }
        String title = String.valueOf(createMagazineFragment.titleEditText.getText());
        CreateMagazineFragment$CreateObserver observer = new CreateMagazineFragment$CreateObserver(createMagazineFragment);
        Section$MagazineVisibility visibility = createMagazineFragment.visibilityToggle.isChecked() ? Section$MagazineVisibility.publicMagazine : Section$MagazineVisibility.privateMagazine;
        FlipboardManager flipboardManager = createMagazineFragment.flipboardManager;
        User user = createMagazineFragment.flipboardManager.user;
        description = String.valueOf(createMagazineFragment.descriptionEditText.getText());
        // No Magazine object is built here. The new magazine comes back in the response and is
        // added to the user by the create observer.
        new Flap$CreateMagazineRequest(flipboardManager, user).submit(title, description, visibility, observer);
        FLProgressDialogFragment progressDialog = new FLProgressDialogFragment();
        progressDialog.setTitle(R.string.creating_magazine);
        progressDialog.listener = new CreateMagazineFragment$CreateProgressListener(createMagazineFragment);
        // This tag must match the one the create observer's tasks look up.
        progressDialog.show(createMagazineFragment.getFragmentManager(), "creating_magazine");
    }
}
