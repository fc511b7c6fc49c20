package flipboard.activities;

import android.view.View;

// Focus changes of the email field: once it has been left, its validation message may show.
class CreateAccountActivityClosure3 implements View.OnFocusChangeListener {
    final CreateAccountActivity activity;

    CreateAccountActivityClosure3(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.emailTouched = true;
        }
        CreateAccountActivity.access$2800(activity);
    }
}
