package flipboard.activities;

import android.view.View;

// Focus changes of the email field: once it has been left, its validation message may show.
class CreateAccountActivityEmailFocusListener implements View.OnFocusChangeListener {
    final CreateAccountActivity activity;

    CreateAccountActivityEmailFocusListener(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.emailTouched = true;
        }
        CreateAccountActivity.updateFieldErrors(activity);
    }
}
