/*
 * Only afterTextChanged acts; the other two callbacks are empty.
 */
package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;

// Edits of the email field update the create button and the validation messages.
class CreateAccountActivityEmailWatcher implements TextWatcher {
    final CreateAccountActivity activity;

    CreateAccountActivityEmailWatcher(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextWatcher fires on any change to the text, so a programmatic setText also refreshes
        // the button and the messages.
        activity.updateCreateButton();
        CreateAccountActivity.updateFieldErrors(activity);
    }
}
