/*
 * Keeps the login button's enabled state and look in step with the email and password fields. Only
 * afterTextChanged does any work. It enables the button when both fields hold at least one
 * character, then applies the matching enabled or disabled background and text appearance.
 */
package flipboard.activities;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

class LoginActivityCredentialsWatcher implements TextWatcher {
	
	final LoginActivity activity;
	final Context context;
	
	LoginActivityCredentialsWatcher(LoginActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Both fields are read on every edit, so the result does not depend on which field
		// changed; for example, email "a" with an empty password leaves the button disabled.
		this.activity.loginButton.setEnabled((this.activity.emailField.length() > 0) && (this.activity.passwordField.length() > 0));
		if (this.activity.loginButton.isEnabled()) {
			this.activity.loginButton.setBackgroundResource(R.drawable.sign_up_button_enabled);
			this.activity.loginButton.setTextAppearance(context, R.style.TextAppearance_SignUpButton_Enabled);
			// setTextAppearance can replace the typeface, so normalTypeface is set again after it
			// in both branches.
			this.activity.loginButton.setTypeface(FlipboardManager.instance.normalTypeface);
		}
		else {
			this.activity.loginButton.setBackgroundResource(R.drawable.sign_up_button_disabled);
			this.activity.loginButton.setTextAppearance(context, R.style.TextAppearance_SignUpButton_Disabled);
			this.activity.loginButton.setTypeface(FlipboardManager.instance.normalTypeface);
		}
	}
}
