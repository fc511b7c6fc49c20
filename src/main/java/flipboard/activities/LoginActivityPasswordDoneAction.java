package flipboard.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Lets the password field's keyboard action submit the login form.
 */
class LoginActivityPasswordDoneAction implements TextView.OnEditorActionListener {
	
	final LoginActivity activity;
	
	LoginActivityPasswordDoneAction(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// any key event counts, not only the "done" action
		if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null)) {
			// The credentials watcher enables the button only when both fields are non-empty, so
			// empty fields never submit; true is still returned, which consumes the action either
			// way.
			if (this.activity.loginButton.isEnabled()) {
				LoginActivity.signInWithEnteredCredentials(this.activity);
			}
			return true;
		}
		// Returning false leaves other actions to the default handling.
		return false;
	}
}
