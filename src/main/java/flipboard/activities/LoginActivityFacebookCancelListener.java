/*
 * Clears the activity's signedIn flag when the Facebook authenticate fragment reports a cancel,
 * undoing the true that the sign-in click set.
 */
package flipboard.activities;

class LoginActivityFacebookCancelListener implements FacebookAuthenticateFragment$CancelListener {
	
	final LoginActivity activity;
	
	LoginActivityFacebookCancelListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel() {
		activity.signedIn = false;
	}
}
