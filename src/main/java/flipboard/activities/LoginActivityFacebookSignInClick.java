/*
 * Starts the login on the activity's facebookFragment when clicked, after a clock check.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

class LoginActivityFacebookSignInClick implements android.view.View.OnClickListener {
	
	final LoginActivity activity;
	
	LoginActivityFacebookSignInClick(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// When isAfterBuildTime is false, only a date_wrong_message alert tagged "date" is shown,
		// and neither signedIn nor the login is touched.
		if (!FlipboardApplication.instance.isAfterBuildTime()) {
			final FLAlertDialogFragment f = new FLAlertDialogFragment();
			f.setPositiveTextResId(R.string.ok);
			f.setTitle(R.string.date_wrong_message);
			f.show(activity.getSupportFragmentManager(), "date");
			return;
		}
		// signedIn is set before the login starts; the Facebook cancel listener sets it back to
		// false.
		activity.signedIn = true;
		activity.facebookFragment.login();
	}
}
