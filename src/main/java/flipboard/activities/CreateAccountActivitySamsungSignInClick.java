package flipboard.activities;

import android.view.View;

import flipboard.service.SamsungHelper;

// The Samsung account button: sign-up goes through the Samsung account app (see onActivityResult, 100 and 200).
class CreateAccountActivitySamsungSignInClick implements View.OnClickListener {
    final CreateAccountActivity activity;

    CreateAccountActivitySamsungSignInClick(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handedOff = true;
        SamsungHelper.requestSignIn(activity);
    }
}
