/*
 * Begins a sign-in through googlePlusClient, creating the client on the first click and reusing it
 * on later clicks.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.R;
import flipboard.service.DialogHandler;
import flipboard.util.GooglePlusSignInClient;

class LoginActivityGoogleSignInClick implements View.OnClickListener {
	
	final LoginActivity activity;
	
	LoginActivityGoogleSignInClick(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.signedIn = true;
		if (activity.googlePlusClient == null) {
			activity.googlePlusClient = new GooglePlusSignInClient(activity, 1, activity);
		}
		// The "connecting_google" progress dialog is shown before resolveConnection starts, so it
		// covers the whole connection attempt.
		DialogHandler.showProgressDialog(activity, activity.getResources().getString(R.string.connecting_google),
				"connecting_google");
		activity.googlePlusClient.resolveConnection();
	}
}
