package flipboard.activities;

import android.view.View;

// Focus changes of the name field: once it has been left, its validation message may show.
class CreateAccountActivityClosure7 implements View.OnFocusChangeListener {
    final CreateAccountActivity activity;

    CreateAccountActivityClosure7(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.nameTouched = true;
        }
        CreateAccountActivity.access$2800(activity);
    }
}
