/*
 * Runs the email/password sign-in when the login button is clicked, after two guards that can stop
 * it.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

class LoginActivityLoginButtonClick implements View.OnClickListener {
	
	final LoginActivity activity;
	
	LoginActivityLoginButtonClick(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A click that arrives while the manager reports touch scrolling is ignored, so a scroll
		// gesture that ends on the button does not sign in.
		if (this.activity.flipboardManager.isTouchScrolling()) {
			return;
		}
		// When isAfterBuildTime is false, a date_wrong_message alert tagged "date" is shown and
		// the sign-in is skipped.
		if (!FlipboardApplication.instance.isAfterBuildTime()) {
			final FLAlertDialogFragment f = new FLAlertDialogFragment();
			f.setPositiveTextResId(R.string.ok);
			f.setTitle(R.string.date_wrong_message);
			f.show(activity.getSupportFragmentManager(), "date");
			return;
		}
		LoginActivity.signInWithEnteredCredentials(this.activity);
	}
}
