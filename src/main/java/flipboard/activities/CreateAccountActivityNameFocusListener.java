package flipboard.activities;

import android.view.View;

// Focus changes of the name field: once it has been left, its validation message may show.
class CreateAccountActivityNameFocusListener implements View.OnFocusChangeListener {
    final CreateAccountActivity activity;

    CreateAccountActivityNameFocusListener(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.nameTouched = true;
        }
        CreateAccountActivity.updateFieldErrors(activity);
    }
}
