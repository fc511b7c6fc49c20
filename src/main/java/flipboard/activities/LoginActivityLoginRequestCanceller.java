/*
 * Dialog listener that, when the dialog is cancelled, cancels the login request held in the
 * AtomicReference and then dismisses the dialog.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.Flap$FlapRequest;

import java.util.concurrent.atomic.AtomicReference;

class LoginActivityLoginRequestCanceller extends FLDialogAdapter {
	
	final LoginActivity activity;
	final AtomicReference reference;
	
	LoginActivityLoginRequestCanceller(LoginActivity activity, AtomicReference reference) {
		this.activity = activity;
		this.reference = reference;
	}
	
	@Override
	public final void onCancel(DialogFragment dialog) {
		Flap$FlapRequest request = (Flap$FlapRequest) this.reference.get();
		// The reference is empty until a request is stored, and then only the dialog is dismissed;
		// a stored value must be a Flap$FlapRequest or the cast fails.
		if (request != null) {
			request.cancel();
		}
		dialog.dismiss();
	}
}
