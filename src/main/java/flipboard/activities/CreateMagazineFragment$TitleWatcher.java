/*
 * Enables the create button only while the title field has text, checking after each change. The
 * other two text callbacks do nothing.
 */
package flipboard.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class CreateMagazineFragment$TitleWatcher implements TextWatcher {
    final CreateMagazineFragment fragment;

    CreateMagazineFragment$TitleWatcher(CreateMagazineFragment createMagazineFragment) {
        this.fragment = createMagazineFragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty treats both null and zero-length text as empty, so clearing the field
        // disables the button.
        if (TextUtils.isEmpty(this.fragment.titleEditText.getText())) {
            this.fragment.createButton.setEnabled(false);
        } else {
            this.fragment.createButton.setEnabled(true);
        }
    }
}
