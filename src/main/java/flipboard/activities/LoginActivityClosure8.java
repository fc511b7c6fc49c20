package flipboard.activities;

class LoginActivityClosure8 implements FacebookAuthenticateFragment$CancelListener {
	
	final LoginActivity activity;
	
	LoginActivityClosure8(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel() {
		activity.signedIn = false;
	}
}
