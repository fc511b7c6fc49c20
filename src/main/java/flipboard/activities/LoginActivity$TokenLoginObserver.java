/*
 * Handles the server reply to a sign-in made with a third-party service token. Either way it first
 * dismisses the progress dialog and, for the "googleplus" service, clears the used token from
 * googlePlusClient. A successful UserInfo goes to switchToUser with a UserSwitchObserver that
 * completes the sign-in. Unsuccessful replies and request failures show an error dialog only while
 * the activity is resumed.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

class LoginActivity$TokenLoginObserver implements Flap$TypedResultObserver<UserInfo> {
    final String accessToken;
    final LoginActivity activity;
    final String service;

    LoginActivity$TokenLoginObserver(LoginActivity loginActivity, String service, String accessToken) {
        this.activity = loginActivity;
        this.service = service;
        this.accessToken = accessToken;
    }

    LoginActivity$SignInMethod signInMethod() {
        // "googleplus" maps to google; any other string is looked up by constant name with
        // valueOf, which throws IllegalArgumentException when no constant has that exact name.
        return this.service.equals("googleplus") ? LoginActivity$SignInMethod.google : LoginActivity$SignInMethod.valueOf(this.service);
    }

    @Override
    public void notifySuccess(UserInfo userInfo) {
        LoginActivity.dismissProgressDialog(this.activity, this.activity.progressDialog);
        if (this.service.equals("googleplus")) {
            // The token is cleared on both the success and the failure path, so no outcome leaves
            // it cached in the client.
            this.activity.googlePlusClient.clearAuthToken(this.accessToken);
        }
        if (userInfo.success) {
            FlipboardManager.instance.switchToUser(userInfo, new LoginActivity$TokenLoginObserver$UserSwitchObserver(this, userInfo));
        } else {
            FlipboardActivity loginActivity = this.activity;
            // When the activity is not resumed, the error is dropped with no dialog and no log.
            if (loginActivity != null && loginActivity.resumed) {
                String message = userInfo.errormessage;
                // Falls back to the generic server-error text when the reply carries no
                // errormessage.
                if (message == null) {
                    message = loginActivity.getString(R.string.signin_error_server);
                }
                this.activity.log.error("Login to flipboard failed after obtaining Google plus sign-in token: %s", message);
                DialogHandler.showAlertDialog(this.activity, loginActivity.getString(R.string.dialog_error_title_signin), message, false);
            }
        }
    }

    @Override
    public void notifyFailure(String message) {
        LoginActivity.dismissProgressDialog(this.activity, this.activity.progressDialog);
        if (this.service.equals("googleplus")) {
            this.activity.googlePlusClient.clearAuthToken(this.accessToken);
        }
        // The literal code "418" gets the maintenance dialog instead of the error alert; message
        // must be non-null or equals throws.
        if (message.equals("418")) {
            DialogHandler.showMaintenanceDialog(this.activity);
        } else {
            FlipboardActivity loginActivity = this.activity;
            if (loginActivity != null && loginActivity.resumed) {
                // The failure message itself is never shown; the user always sees the generic
                // server-error text.
                String errorMessage = loginActivity.getString(R.string.signin_error_server);
                DialogHandler.showAlertDialog(loginActivity, loginActivity.getString(R.string.signin_error_title_server), errorMessage, false);
            }
        }
    }
}
