package flipboard.activities;

import android.view.View;

// Focus changes of the password field: once it has been left, its validation message may show.
class CreateAccountActivityPasswordFocusListener implements View.OnFocusChangeListener {
    final CreateAccountActivity activity;

    CreateAccountActivityPasswordFocusListener(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.passwordTouched = true;
        }
        CreateAccountActivity.updateFieldErrors(activity);
    }
}
