package flipboard.activities;

import android.view.View;

// Focus changes of the password field: once it has been left, its validation message may show.
class CreateAccountActivityClosure5 implements View.OnFocusChangeListener {
    final CreateAccountActivity activity;

    CreateAccountActivityClosure5(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.passwordTouched = true;
        }
        CreateAccountActivity.access$2800(activity);
    }
}
